/*
 * Builds test inputs on the fly. key() makes an RSA pair with a certificate whose validity is
 * offset in days from now, and pdf() and docx() write a small document into dir and sign it. A
 * certificate is self-signed unless an issuer Key is given. pdf() adds one signature per key by
 * reading back the file it last wrote. Each output is a new temp file under dir, so a
 * TemporaryFolder passed as dir cleans it up.
 */
package welvirix.signature;

import com.itextpdf.text.Document;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.PdfSignatureAppearance;
import com.itextpdf.text.pdf.PdfStamper;
import com.itextpdf.text.pdf.PdfWriter;
import com.itextpdf.text.pdf.security.BouncyCastleDigest;
import com.itextpdf.text.pdf.security.MakeSignature;
import com.itextpdf.text.pdf.security.MakeSignature.CryptoStandard;
import com.itextpdf.text.pdf.security.PrivateKeySignature;

import java.io.File;
import java.io.FileOutputStream;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;

import org.apache.poi.openxml4j.opc.OPCPackage;
import org.apache.poi.openxml4j.opc.PackageAccess;
import org.apache.poi.poifs.crypt.dsig.SignatureConfig;
import org.apache.poi.poifs.crypt.dsig.SignatureInfo;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

/**
 * Makes the tests' inputs at test time: self-signed certificates and signed PDF and .docx files.
 */
class TestFiles {
	/**
	 * Bundles the private key, its certificate and the chain handed to the PDF signer. docx() uses
	 * only the key and the certificate.
	 */
	static class Key {
		PrivateKey privateKey;
		X509Certificate cert;
		Certificate[] chain;
	}

	/** A self-signed certificate valid from fromDays to toDays days after now. */
	static Key key(String cn, int fromDays, int toDays) throws Exception {
		return key(cn, fromDays, toDays, null);
	}

	/** As above, but issued by issuer unless it is null; the chain lists the key's certificate first. */
	static Key key(String cn, int fromDays, int toDays, Key issuer) throws Exception {
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(2048);
		KeyPair pair = generator.generateKeyPair();
		// day is a long, so fromDays * day is computed in long. For example, -1 and 30 give a
		// window from one day before now to thirty days after.
		long now = System.currentTimeMillis(), day = 86400000L;
		X500Name name = new X500Name("CN=" + cn);
		Key key = new Key();
		key.privateKey = pair.getPrivate();
		// With an issuer, the issuer name is the issuer's subject and the certificate is signed by
		// the issuer's private key. Without one, both are the key's own, which makes it
		// self-signed.
		key.cert = new JcaX509CertificateConverter().getCertificate(new JcaX509v3CertificateBuilder(
				issuer == null ? name : new X500Name(issuer.cert.getSubjectX500Principal().getName()), BigInteger.valueOf(now),
				new Date(now + fromDays * day), new Date(now + toDays * day), name, pair.getPublic())
				.build(new JcaContentSignerBuilder("SHA256withRSA").build(issuer == null ? pair.getPrivate() : issuer.privateKey)));
		key.chain = issuer == null ? new Certificate[] { key.cert } : new Certificate[] { key.cert, issuer.cert };
		return key;
	}

	/** A one-page PDF signed, in turn, by each key. */
	static File pdf(File dir, Calendar signDate, Key... keys) throws Exception {
		// The unsigned page is written and closed first, because PdfReader reads a finished file.
		File file = File.createTempFile("doc", ".pdf", dir);
		Document document = new Document();
		PdfWriter.getInstance(document, new FileOutputStream(file));
		document.open();
		document.add(new Paragraph("text"));
		document.close();
		for (Key key : keys) {
			File signed = File.createTempFile("signed", ".pdf", dir);
			try (FileOutputStream out = new FileOutputStream(signed)) {
				// The final true selects append mode, so each signature goes in as an incremental
				// update and earlier signatures keep their byte ranges. '\0' keeps the PDF
				// version.
				PdfSignatureAppearance appearance = PdfStamper.createSignature(new PdfReader(file.getPath()), out, '\0', null, true).getSignatureAppearance();
				appearance.setSignDate(signDate);
				// An estimated size of 0 lets iText choose the reserved space. The null clients
				// mean no CRL, OCSP or timestamp data is embedded.
				MakeSignature.signDetached(appearance, new BouncyCastleDigest(), new PrivateKeySignature(key.privateKey, "SHA256", null),
						key.chain, null, null, null, 0, CryptoStandard.CMS);
			}
			// The next key signs the file just produced, so with no keys the unsigned file is
			// returned.
			file = signed;
		}
		return file;
	}

	/** A .docx, signed by the key at the given execution time unless the key is null. */
	static File docx(File dir, Date executionTime, Key key) throws Exception {
		File file = File.createTempFile("doc", ".docx", dir);
		try (XWPFDocument document = new XWPFDocument(); FileOutputStream out = new FileOutputStream(file)) {
			document.createParagraph().createRun().setText("text");
			document.write(out);
		}
		if (key != null) {
			// The package is opened read-write so confirmSignature can add its signature parts,
			// and closing the package writes them back to the file.
			OPCPackage pkg = OPCPackage.open(file, PackageAccess.READ_WRITE);
			SignatureConfig config = new SignatureConfig();
			config.setKey(key.privateKey);
			// Only the signing certificate is passed here, unlike pdf(), which passes the whole
			// chain.
			config.setSigningCertificateChain(Collections.singletonList(key.cert));
			config.setOpcPackage(pkg);
			// Fixing the execution time makes the signing time recorded in the package equal the
			// given date, which the tests compare.
			config.setExecutionTime(executionTime);
			SignatureInfo si = new SignatureInfo();
			si.setSignatureConfig(config);
			si.confirmSignature();
			pkg.close();
		}
		return file;
	}
}
