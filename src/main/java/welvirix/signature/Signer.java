/*
 * Forwards both calls to the given ISignerContent, so all format-specific work lives in PdfContent
 * or DocContent.
 */
package welvirix.signature;

import java.util.ArrayList;

public class Signer implements ISigner {
	
	@Override
	public boolean verify(ISignerContent content) {
		return content.validateSignatures();
	}

	@Override
	public ArrayList<SignerInfo> getSignatureInfos(ISignerContent content) {
		return content.getSignatureInfos();
	}

}
