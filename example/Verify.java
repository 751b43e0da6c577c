/*
 * Runs the library's verify and signer listing on each path given, choosing the PDF reader for a
 * .pdf suffix and the .docx reader for anything else. A file that throws prints its message, and
 * the loop goes on to the next path.
 */
import welvirix.signature.DocContent;
import welvirix.signature.ISignerContent;
import welvirix.signature.PdfContent;
import welvirix.signature.Signer;
import welvirix.signature.SignerInfo;

/**
 * Prints, for each file named, whether its signatures verify and one line per signer.
 */
public class Verify {
	public static void main(String[] args) {
		Signer signer = new Signer();
		for (String path : args) {
			try {
				ISignerContent content = path.endsWith(".pdf") ? new PdfContent(path) : new DocContent(path);
				System.out.println(path + ": " + signer.verify(content));
				for (SignerInfo info : signer.getSignatureInfos(content)) {
					String json = info.toJSON();
					// A signer whose toJSON gives null is printed by its error text instead.
					System.out.println(json != null ? json : info.getErrStr());
				}
			} catch (Exception e) {
				System.out.println(path + ": " + e.getMessage());
			}
		}
	}
}
