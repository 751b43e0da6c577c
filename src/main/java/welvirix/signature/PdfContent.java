/*
 * Reads a PDF with iText and checks its signature fields through ISignerContent, registering the
 * BouncyCastle provider for the PKCS#7 checks. validateSignatures returns true only if at least
 * one signature exists and each one verifies, stopping at the first failure. getSignatureInfos
 * lists every signature whose verify call does not throw, whatever boolean it returns.
 */
package welvirix.signature;

import com.itextpdf.text.pdf.AcroFields;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.security.PdfPKCS7;

import java.security.Security;
import java.security.SignatureException;
import java.util.ArrayList;
import java.util.List;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

public class PdfContent implements ISignerContent {
	private PdfReader content;

	public PdfContent(String path) throws Exception {
		content = new PdfReader(path);
		// addProvider returns -1 and changes nothing when a provider of that name is already
		// installed, so constructing many instances registers it once.
		Security.addProvider(new BouncyCastleProvider());
	}

	@Override
	public boolean validateSignatures() {
		AcroFields af = content.getAcroFields();
		List<String> names = af.getSignatureNames();

		// An unsigned PDF counts as not validated rather than as trivially valid.
		if (names.size() == 0) {
			return false;
		}
		boolean verified = true;
		for (String name : names) {
			PdfPKCS7 pk = af.verifySignature(name);
			try {
				verified = pk.verify();
			} catch (SignatureException e) {
				e.printStackTrace();
				verified = false;
			}
			if (!verified) {
				break;
			}
		}
		return verified;
	}

	@Override
	public ArrayList<SignerInfo> getSignatureInfos() {
		AcroFields af = content.getAcroFields();
		List<String> names = af.getSignatureNames();
		ArrayList<SignerInfo> certList = new ArrayList<>();

		for (String name : names) {
			PdfPKCS7 pk = af.verifySignature(name);
			try {
				// The boolean result is ignored; only a thrown SignatureException keeps the
				// signature out of the list.
				pk.verify();
				// The signing certificate, wherever the embedded certificate set lists it.
				SignerInfo signerInfo = new SignerInfo(pk.getSigningCertificate());
				signerInfo.setSignDate(pk.getSignDate());
				certList.add(signerInfo);
			} catch (SignatureException e) {
				e.printStackTrace();
			}	
		}	
		return certList;
	}

}
