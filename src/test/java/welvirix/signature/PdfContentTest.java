/*
 * Checks the PDF reader on files signed at test time. A signed PDF verifies, while an unsigned PDF
 * and a signed PDF with one flipped bit do not. Two signers are listed in the order they signed,
 * with the sign date that was set at signing.
 */
package welvirix.signature;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PdfContentTest {
	@Rule
	public TemporaryFolder dir = new TemporaryFolder();
	private final Signer signer = new Signer();
	/**
	 * Calendar months count from zero, so month 1 is February and the date is the second of
	 * February at 03:04:05.
	 */
	private final Calendar signDate = new GregorianCalendar(2024, 1, 2, 3, 4, 5);

	@Test
	public void verifiesOnlyIntactSignedPdf() throws Exception {
		File signed = TestFiles.pdf(dir.getRoot(), signDate, TestFiles.key("Alice", -1, 30));
		assertTrue(signer.verify(new PdfContent(signed.getPath())));
		assertFalse(signer.verify(new PdfContent(TestFiles.pdf(dir.getRoot(), signDate).getPath())));

		byte[] bytes = Files.readAllBytes(signed.toPath());
		// Flips the lowest bit of the eleventh byte, near the start of the file inside the ranges
		// the signature covers, so the digest no longer matches.
		bytes[10] ^= 1;
		Files.write(signed.toPath(), bytes);
		assertFalse(signer.verify(new PdfContent(signed.getPath())));
	}

	@Test
	public void listsEverySignerWithSignDate() throws Exception {
		// Bob's chain holds an expired CA certificate, which the PDF's certificate set lists before Bob's.
		File signed = TestFiles.pdf(dir.getRoot(), signDate, TestFiles.key("Alice", -1, 30),
				TestFiles.key("Bob", -1, 30, TestFiles.key("CA", -30, -1)));
		ArrayList<SignerInfo> infos = signer.getSignatureInfos(new PdfContent(signed.getPath()));
		// Alice signed first and Bob second. The expected subjects show that each entry must come
		// from its signer's own certificate, not from the first certificate in the set.
		assertEquals(2, infos.size());
		assertEquals("CN=Alice", infos.get(0).getSubjectDN());
		assertEquals("CN=Bob", infos.get(1).getSubjectDN());
		assertEquals(signDate.getTimeInMillis(), infos.get(1).getSignDate().getTimeInMillis());
	}
}
