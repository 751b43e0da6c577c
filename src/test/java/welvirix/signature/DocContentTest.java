/*
 * Checks the .docx reader against packages built at test time by TestFiles. A signed package
 * verifies and an unsigned one does not, and the single signer's subject and signing time are read
 * back. Verifying again after finalize must throw IllegalStateException.
 */
package welvirix.signature;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Date;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DocContentTest {
	@Rule
	public TemporaryFolder dir = new TemporaryFolder();
	private final Signer signer = new Signer();
	/**
	 * A fixed instant, so the signing time read back can be compared exactly with the one written
	 * into the package.
	 */
	private final Date executionTime = new Date(1700000000000L);

	@Test
	public void verifiesOnlySignedDocx() throws Exception {
		// key("Alice", -1, 30) is valid from one day before now to thirty days after, so the
		// certificate is current when the test runs.
		assertTrue(signer.verify(new DocContent(TestFiles.docx(dir.getRoot(), executionTime, TestFiles.key("Alice", -1, 30)).getPath())));
		assertFalse(signer.verify(new DocContent(TestFiles.docx(dir.getRoot(), executionTime, null).getPath())));
	}

	@Test
	public void listsSignerWithSigningTime() throws Exception {
		ArrayList<SignerInfo> infos = signer.getSignatureInfos(new DocContent(TestFiles.docx(dir.getRoot(), executionTime, TestFiles.key("Alice", -1, 30)).getPath()));
		assertEquals(1, infos.size());
		assertEquals("CN=Alice", infos.get(0).getSubjectDN());
		assertEquals(executionTime, infos.get(0).getSignDate().getTime());
	}

	@Test(expected = IllegalStateException.class)
	public void finalizeReleasesPackage() throws Exception {
		DocContent content = new DocContent(TestFiles.docx(dir.getRoot(), executionTime, TestFiles.key("Alice", -1, 30)).getPath());
		assertTrue(signer.verify(content));
		// finalize is called directly here, and the test passes only if the next verify throws
		// IllegalStateException.
		content.finalize();
		signer.verify(content);
	}
}
