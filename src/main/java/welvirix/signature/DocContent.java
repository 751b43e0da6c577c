/*
 * Opens an Office Open XML package read-only through Apache POI and reports its XML digital
 * signatures through ISignerContent. The constructor puts the package into a SignatureConfig owned
 * by one SignatureInfo, and both validation and signer listing use that object; finalize closes
 * the package. getSignatureInfos keeps only signature parts that validate and builds a SignerInfo
 * from each signer certificate. When the signature XML can be parsed, it replaces that record's
 * sign date with the xd:SigningTime value.
 */
package welvirix.signature;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;

import javax.xml.datatype.DatatypeFactory;
import javax.xml.datatype.XMLGregorianCalendar;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.poi.openxml4j.opc.OPCPackage;
import org.apache.poi.openxml4j.opc.PackageAccess;
import org.apache.poi.poifs.crypt.dsig.SignatureConfig;
import org.apache.poi.poifs.crypt.dsig.SignatureInfo;
import org.apache.poi.poifs.crypt.dsig.SignatureInfo.SignaturePart;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

public class DocContent implements ISignerContent {
	private SignatureInfo si;

	public DocContent(String path) throws Exception {
		OPCPackage pkg = OPCPackage.open(path, PackageAccess.READ);
		SignatureConfig sic = new SignatureConfig();
		sic.setOpcPackage(pkg);
		si = new SignatureInfo();
		si.setSignatureConfig(sic);
	}

	@Override
	public void finalize() throws IOException {
		si.getSignatureConfig().getOpcPackage().close();
	}
	
	@Override
	public boolean validateSignatures() {
		return si.verifySignature();
	}

	@Override
	public ArrayList<SignerInfo> getSignatureInfos() {
		ArrayList<SignerInfo> certList = new ArrayList<>();
		for (SignaturePart current : si.getSignatureParts()) {
			if (current.validate()) {
				SignerInfo signerInfo = new SignerInfo(current.getSigner());
				try {
					DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
					// Rejecting DOCTYPE declarations means the parser never processes a DTD found
					// in the signature XML.
					factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
					DocumentBuilder builder = factory.newDocumentBuilder();
					ByteArrayInputStream input = new ByteArrayInputStream(current.getSignatureDocument().toString().getBytes("UTF-8"));
					Document doc = builder.parse(input);
					// The factory is not namespace-aware, so the lookup matches the literal
					// qualified name and needs exactly the "xd" prefix; only the first match is
					// read.
					NodeList nodeList = doc.getElementsByTagName("xd:SigningTime");
					// If nothing matched, item(0) is null and the exception lands in the catch
					// below, leaving whatever date the SignerInfo constructor set.
					XMLGregorianCalendar xmlCal = DatatypeFactory.newInstance().newXMLGregorianCalendar(nodeList.item(0).getTextContent());
					signerInfo.setSignDate(xmlCal.toGregorianCalendar());
				} catch (Exception e) {
					//Не правильно отформатированная дата
				}
				// Added even when the date could not be read or the certificate was outside its
				// validity period.
				certList.add(signerInfo);
			}
		}
		return certList;
	}

}
