/*
 * Verifies and lists signatures of content passed in on each call.
 */
package welvirix.signature;

import java.util.ArrayList;

public interface ISigner {
	public boolean verify(ISignerContent content);
	public ArrayList<SignerInfo> getSignatureInfos(ISignerContent content);
}
