/*
 * One implementation per document format, each wrapping one opened file.
 */
package welvirix.signature;

import java.util.ArrayList;

public interface ISignerContent {
	public boolean validateSignatures();
	public ArrayList<SignerInfo> getSignatureInfos();
}
