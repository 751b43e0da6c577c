/*
 * Holds details of one signing certificate, filled from an X509Certificate or through setters, and
 * turns them into JSON with Gson. The certificate constructor first checks the validity period
 * against the current time. Only when that check passes are the fields copied and Validity set;
 * otherwise only ErrStr is filled. toJSON returns null for any record whose Validity is false, so
 * error-only records produce no JSON.
 */
package welvirix.signature;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.math.BigInteger;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;
import java.util.Calendar;

public class SignerInfo {
	/**
	 * Gson uses field names as JSON keys by default, so renaming these capitalised fields changes
	 * the output.
	 */
	private boolean Validity;
	private String SubjectDN;
	private String IssuerDN;
	private BigInteger SerialNumber;
	private String SigAlgName;
	private String SigAlgOID;
	private byte[] Signature;
	private int Version;
	private Calendar SignDate;
	private String ErrStr;

	public SignerInfo() {
		this.Validity = false;
	}
	
	public SignerInfo(X509Certificate cert) {
		try {
			// Checked against the current time, so a certificate that was valid at signing but has
			// expired since gives an invalid record.
			cert.checkValidity();
			setValidity(true);
			setSubjectDN(cert.getSubjectDN().toString());
			setIssuerDN(cert.getIssuerDN().toString());
			setSerialNumber(cert.getSerialNumber());
			setSigAlgName(cert.getSigAlgName());
			setSigAlgOID(cert.getSigAlgOID());
			setSignature(cert.getSignature());
			setVersion(cert.getVersion());
			// Set to the moment of construction; PdfContent always replaces it, and DocContent
			// replaces it only when it can parse the signing time.
			setSignDate(Calendar.getInstance());
		} catch (CertificateExpiredException e) {
			// In either failure case the certificate fields stay null and Version stays 0, because
			// checkValidity throws before any setter runs.
			setErrStr("Certificate is expired");
		} catch (CertificateNotYetValidException e) {
			setErrStr("Certificate is not valid");
		}
	}
	

	public boolean isValidity() {
		return Validity;
	}

	public void setValidity(boolean Validity) {
		this.Validity = Validity;
	}

	public String getSubjectDN() {
		return SubjectDN;
	}

	public void setSubjectDN(String subjectDN) {
		SubjectDN = subjectDN;
	}

	public String getIssuerDN() {
		return IssuerDN;
	}

	public void setIssuerDN(String issuerDN) {
		IssuerDN = issuerDN;
	}

	public BigInteger getSerialNumber() {
		return SerialNumber;
	}

	public void setSerialNumber(BigInteger serialNumber) {
		SerialNumber = serialNumber;
	}

	public String getSigAlgName() {
		return SigAlgName;
	}

	public void setSigAlgName(String sigAlgName) {
		SigAlgName = sigAlgName;
	}

	public String getSigAlgOID() {
		return SigAlgOID;
	}

	public void setSigAlgOID(String sigAlgOID) {
		SigAlgOID = sigAlgOID;
	}

	public byte[] getSignature() {
		return Signature;
	}

	public void setSignature(byte[] signature) {
		Signature = signature;
	}

	public int getVersion() {
		return Version;
	}

	public void setVersion(int version) {
		Version = version;
	}

	public String getErrStr() {
		return ErrStr;
	}

	public void setErrStr(String errStr) {
		ErrStr = errStr;
	}
	
	public String toJSON() {
		// Decided by Validity alone, so a record marked valid through the setter still serialises
		// even when ErrStr is set.
		if (!Validity)
			return null;
		Gson gson = new GsonBuilder().create();
		// Every non-transient field is written, including the Signature bytes as a number array
		// and SignDate through Gson's built-in Calendar adapter.
		return gson.toJson(this);
	}

	public Calendar getSignDate() {
		return SignDate;
	}

	public void setSignDate(Calendar signDate) {
		SignDate = signDate;
	}
	
}
