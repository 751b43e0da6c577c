/*
 * Checks that a signer's JSON is produced only while its certificate is inside its validity
 * window. Otherwise toJSON returns null, and the error text tells an expired certificate from one
 * that is not yet valid.
 */
package welvirix.signature;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Calendar;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SignerInfoTest {
	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	private SignerInfo signerOf(TestFiles.Key key) throws Exception {
		// Signs a fresh PDF at the current time with the one key and returns its only signer.
		return new Signer().getSignatureInfos(new PdfContent(TestFiles.pdf(dir.getRoot(), Calendar.getInstance(), key).getPath())).get(0);
	}

	@Test
	public void jsonOnlyForCurrentlyValidCertificate() throws Exception {
		TestFiles.Key valid = TestFiles.key("Alice", -1, 30);
		JsonObject json = JsonParser.parseString(signerOf(valid).toJSON()).getAsJsonObject();
		assertEquals("CN=Alice", json.get("SubjectDN").getAsString());
		// TestFiles sets the serial from the creation time, so the test compares against the
		// certificate's own serial instead of a fixed value.
		assertEquals(valid.cert.getSerialNumber(), json.get("SerialNumber").getAsBigInteger());

		SignerInfo expired = signerOf(TestFiles.key("Old", -30, -1));
		assertNull(expired.toJSON());
		assertEquals("Certificate is expired", expired.getErrStr());

		SignerInfo notYetValid = signerOf(TestFiles.key("New", 1, 30));
		assertNull(notYetValid.toJSON());
		assertEquals("Certificate is not valid", notYetValid.getErrStr());
	}
}
