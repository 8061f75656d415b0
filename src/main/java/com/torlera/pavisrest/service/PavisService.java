/*
 * Builds XML request bodies for a case, posts them to a configured endpoint, and passes batch,
 * case and log queries through to the request-data repository. Each generate...RequestBody method
 * reads case data or an id code from PavisRequestDataRepository, inserts the customer id and
 * password from getCredentialsXML, and escapes values with escapeXml. The caller then hands the
 * string to executeRequest, which removes line breaks and POSTs it. The methods share no mutable
 * state beyond the injected URL and collaborators, so the only order needed is build, then
 * execute. checkCredentialsXML runs the same two lookups as getCredentialsXML beforehand and
 * reports the first one that fails.
 */
package com.torlera.pavisrest.service;

import com.torlera.pavisrest.domain.CustomerCredentials;
import com.torlera.pavisrest.domain.IndividualOrder;
import com.torlera.pavisrest.domain.PropertyRights;
import com.torlera.pavisrest.repository.CustomerCredentialsRepository;
import com.torlera.pavisrest.repository.PavisRequestDataRepository;

import java.io.IOException;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.Map;

import org.jsoup.Connection;
import org.jsoup.Jsoup;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

@Service
public class PavisService {

	/**
	 * Target of every POST in executeRequest, filled from the pavis.url property; no path or query
	 * is appended to it.
	 */
	@Value("${pavis.url}")
	private String pavisUrl;

	/**
	 * Turns a case number into a case id, which is the key the credentials repository needs; used
	 * by getCredentialsXML and checkCredentialsXML.
	 */
	private CaseNumberService caseNumberService;
	private PavisRequestDataRepository pavisRequestDataRepository;
	private CustomerCredentialsRepository customerCredentialsRepository;

	/**
	 * Constructor injection: all three collaborators are set once here and never reassigned.
	 */
	public PavisService(
		CaseNumberService caseNumberService,
		PavisRequestDataRepository pavisRequestDataRepository,
		CustomerCredentialsRepository customerCredentialsRepository)
	{
		this.caseNumberService = caseNumberService;
		this.pavisRequestDataRepository = pavisRequestDataRepository;
		this.customerCredentialsRepository = customerCredentialsRepository;
	}

	/**
	 * Delegates straight to the repository and returns its list unchanged; the raw List type
	 * leaves the element type to the repository.
	 */
	public List generateBatchInfoList() 
	{
		return pavisRequestDataRepository.RequestBatchInfo();
	}
	
	/**
	 * Passes the batch id through unchanged and returns the repository's case rows for that batch.
	 */
	public List generateCasesInfo(String BatchID) 
	{
		return pavisRequestDataRepository.RequestCasesInfo(BatchID);
	}
	public List generatePavisInfo() 
	{
		return pavisRequestDataRepository.RequestPavisInfo();
	}
	
	/**
	 * Returns the repository's document list for the given batch, with no filtering here.
	 */
	public List generateBatchDocumentList(String BatchID) {
		return pavisRequestDataRepository.RequestBatchDocumentList(BatchID);
	}
	
	
	/**
	 * Both recent-batch getters return the repository's id string unchanged; callers typically
	 * feed it to the list methods below.
	 */
	public String generateRecentBatchID() {
		return pavisRequestDataRepository.RequestRecentBatchID();
	}
	
	public String generateRecentIFBatchID() 
	{
		return pavisRequestDataRepository.RequestRecentIFBatchID();
	}
	
	/**
	 * The three list methods each take a batch id and return one column of that batch's cases as
	 * strings, straight from the repository.
	 */
	public List<String> generateCaseIDList(String RecentBatchID) 
	{
		return pavisRequestDataRepository.RequestCaseIDList(RecentBatchID);
	}
	
	public List<String> generateCaseNrList(String RecentBatchID) 
	{
		return pavisRequestDataRepository.RequestCaseNrList(RecentBatchID);
	}
	public List<String>  generateSequenceIDList(String RecentBatchID) 
	{
		return pavisRequestDataRepository.RequestSequenceIDList(RecentBatchID);
	}
	
	/**
	 * Hands the key/value map to the repository's log writer and returns whatever list it yields.
	 */
	public List<String> generateLog(Map<String,String> LogData) 
	{
		return pavisRequestDataRepository.RequestWriteToLog(LogData);
	}
	
	/**
	 * Builds an import request with one ip_row from the PropertyRights row for this case. Each
	 * optional text field is written as a filled, escaped element when its guard passes, or
	 * otherwise as a self-closing element, so every element is always present in a fixed order.
	 * Example: reference "A&B" gives <reference>A&amp;B</reference>, while a null catchword gives
	 * <catchword/>.
	 */
	public String generatePropertyRightsRequestBody(String caseNumber) {
		PropertyRights data = pavisRequestDataRepository.getPropertyRightData(caseNumber);
		DateTimeFormatter dtf =  DateTimeFormatter.ofPattern("yyyyMMdd");
		StringBuilder builder = new StringBuilder();
		builder.append("<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>");
		builder.append("<ip_request type=\"import\">");
			// Credentials come right after the root element and before ip_data; if either
			// credential lookup throws, the exception leaves this method and no body is returned.
			builder.append(getCredentialsXML(caseNumber));
				builder.append("<ip_data>");
					builder.append("<ip_row>");
			// Guard used by every optional field below: only a value that is non-null and passes
			// the "" comparison goes through escapeXml into a filled element.
			builder.append(
				((data.getTypeOfInstruction() != null) && (data.getTypeOfInstruction() != "")
				? String.format("<type_of_instruction>%s</type_of_instruction>", escapeXml(data.getTypeOfInstruction()))
				: "<type_of_instruction/>"));
			builder.append(
				((data.getOrderKind() != null) && (data.getOrderKind() != ""))
				? String.format("<order_kind>%s</order_kind>", escapeXml(data.getOrderKind())) 
				: "<order_kind/>");
			builder.append(
				((data.getReference() != null) && (data.getReference() != ""))
				? String.format("<reference>%s</reference>", escapeXml(data.getReference()))
				: "<reference/>");
			builder.append(
				((data.getIdCode() != null) && (data.getIdCode() != ""))
				? String.format("<id_code>%s</id_code>", escapeXml(data.getIdCode()))
				: "<id_code/>");
			builder.append(
				((data.getCatchword() != null) && (data.getCatchword() != ""))
				? String.format("<catchword>%s</catchword>", escapeXml(data.getCatchword()))
				: "<catchword/>");
			builder.append(
				((data.getCountryId() != null) && (data.getCountryId() != ""))
				? String.format("<country_id>%s</country_id>", escapeXml(data.getCountryId()))
				: "<country_id/>");
			builder.append(
				((data.getIpType() != null) && (data.getIpType() != ""))
				? String.format("<ip_type>%s</ip_type>", escapeXml(data.getIpType()))
				: "<ip_type/>");
			builder.append(
				((data.getGranted() != null) && (data.getGranted() != ""))
				? String.format("<granted>%s</granted>", escapeXml(data.getGranted()))
				: "<granted/>");
			builder.append(
				((data.getEpPatent() != null) && (data.getEpPatent() != ""))
				? String.format("<ep_patent>%s</ep_patent>", escapeXml(data.getEpPatent()))
				: "<ep_patent/>");
			builder.append(
				((data.getLicenses() != null) && (data.getLicenses() != ""))
				? String.format("<licenses>%s</licenses>", escapeXml(data.getLicenses()))
				: "<licenses/>");
			builder.append(
				((data.getSmallEntity() != null) && (data.getSmallEntity() != ""))
				? String.format("<small_entity>%s</small_entity>", escapeXml(data.getSmallEntity()))
				: "<small_entity/>");
			// This element and the later fixed empty elements are always sent empty, whatever the
			// row holds.
			builder.append("<multi_designs/>");
			builder.append(
				((data.getApplicationDate() != null) && (data.getApplicationDate() != ""))
				? String.format("<application_date>%s</application_date>", escapeXml(data.getApplicationDate()))
				: "<application_date/>");
			builder.append(
				((data.getApplicationNumber() != null) && (data.getApplicationNumber() != ""))
				? String.format("<application_number>%s</application_number>", escapeXml(data.getApplicationNumber()))
				: "<application_number/>");
			builder.append(
				((data.getGrantDate() != null) && (data.getGrantDate() != ""))
				? String.format("<grant_date>%s</grant_date>", escapeXml(data.getGrantDate()))
				: "<grant_date/>");
			builder.append(
				((data.getRegistrationNumber() != null) && (data.getRegistrationNumber() != ""))
				? String.format("<registration_number>%s</registration_number>", escapeXml(data.getRegistrationNumber()))
				: "<registration_number/>");
			builder.append(
				((data.getEpRegistrationNumber() != null) && (data.getEpRegistrationNumber() != ""))
				? String.format("<ep_registration_number>%s</ep_registration_number>", escapeXml(data.getEpRegistrationNumber()))
				: "<ep_registration_number/>");
			builder.append(
				((data.getPublicationDate() != null) && (data.getPublicationDate() != ""))
				? String.format("<publication_date>%s</publication_date>", escapeXml(data.getPublicationDate()))
				: "<publication_date/>");
			builder.append("<publication_of_filing/>");
			builder.append("<publication_of_grant/>");
			builder.append(
				((data.getExaminationRequestDate() != null) && (data.getExaminationRequestDate() != ""))
				? String.format("<examination_request_date>%s</examination_request_date>", escapeXml(data.getExaminationRequestDate()))
				: "<examination_request_date/>");
			builder.append(
				((data.getPatentTermAdjustment() != null) && (data.getPatentTermAdjustment() != ""))
				? String.format("<patent_term_adjustment>%s</patent_term_adjustment>", escapeXml(data.getPatentTermAdjustment()))
				: "<patent_term_adjustment/>");
			builder.append("<registration_date_us/>");
			builder.append(
				((data.getPriorityDate() != null) && (data.getPriorityDate() != ""))
				? String.format("<priority_date>%s</priority_date>", escapeXml(data.getPriorityDate()))
				: "<priority_date/>");
			builder.append(
				((data.getPriorityNumber() != null) && (data.getPriorityNumber() != ""))
				? String.format("<priority_number>%s</priority_number>", escapeXml(data.getPriorityNumber()))
				: "<priority_number/>");
			builder.append(
				((data.getPriorityCountryId() != null) && (data.getPriorityCountryId() != ""))
				? String.format("<priority_country_id>%s</priority_country_id>", escapeXml(data.getPriorityCountryId()))
				: "<priority_country_id/>");
			builder.append(
				((data.getOwnerName() != null) && (data.getOwnerName() != ""))
				? String.format("<owner_name>%s</owner_name>", escapeXml(data.getOwnerName()))
				: "<owner_name/>");
			builder.append(
				((data.getNumberOfClaims() != null) && (data.getNumberOfClaims() != ""))
				? String.format("<number_of_claims>%s</number_of_claims>", escapeXml(data.getNumberOfClaims()))
				: "<number_of_claims/>");
			builder.append(
				((data.getNumberOfDesigns() != null) && (data.getNumberOfDesigns() != ""))
				? String.format("<number_of_designs>%s</number_of_designs>", escapeXml(data.getNumberOfDesigns()))
				: "<number_of_designs/>");
			builder.append(
				((data.getTypeOfOrder() != null) && (data.getTypeOfOrder() != ""))
				? String.format("<type_of_order>%s</type_of_order>", escapeXml(data.getTypeOfOrder()))
				: "<type_of_order/>");
			// Unlike the other fields this one does not come from the row: it is the current date
			// in the server's default time zone, as eight digits (year, month, day).
			builder.append(String.format("<stand_order_start>%s</stand_order_start>", dtf.format(LocalDateTime.now())));
			builder.append(
				((data.getRenewalDate() != null) && (data.getRenewalDate() != ""))
				? String.format("<renewal_date>%s</renewal_date>", escapeXml(data.getRenewalDate()))
				: "<renewal_date/>");
			builder.append(
				((data.getFamilyId() != null) && (data.getFamilyId() != ""))
				? String.format("<family_id>%s</family_id>", escapeXml(data.getFamilyId()))
				: "<family_id/>");
			// Four more elements that are always sent empty.
			builder.append("<sub_customer/>");
			builder.append("<sub_reference/>");
			builder.append("<cost_account/>");
			builder.append("<debit_id/>");
			// Countries are not escaped. Instead, stored &lt; and &gt; entities are turned back
			// into angle brackets, so the stored text becomes nested markup:
			// "&lt;c&gt;X&lt;/c&gt;" is sent as <countries><c>X</c></countries>.
			builder.append(
				((data.getCountries() != null) && (data.getCountries() != ""))
				? String.format("<countries>%s</countries>", data.getCountries().replace("&lt;", "<").replace("&gt;",">"))
				: "<countries/>");
			// Classes are inserted verbatim without escapeXml, so any markup in the stored value
			// is passed through as elements.
			builder.append(
				((data.getClasses() != null) && (data.getClasses() != ""))
				? String.format("<classes>%s</classes>", data.getClasses())
				: "<classes/>");
			// The name value is appended bare, with no wrapping element, so the stored text must
			// supply its own markup. Only the fallback writes an empty names element.
			builder.append(
				((data.getName() != null) && (data.getName() != ""))
				? data.getName()
				: "<names/>");
			builder.append("</ip_row>");
		builder.append("</ip_data>");
		builder.append("</ip_request>");
		return builder.toString();
	}

	/**
	 * Same layout and field order as generatePropertyRightsRequestBody, but filled from the
	 * IndividualOrder row. The two builders are separate copies, so a field added to one does not
	 * appear in the other.
	 */
	public String generateIndividualOrderRequestBody(String caseNumber) {
		IndividualOrder data = pavisRequestDataRepository.getIndividualOrderData(caseNumber);
		DateTimeFormatter dtf =  DateTimeFormatter.ofPattern("yyyyMMdd");
		StringBuilder builder = new StringBuilder();
		builder.append("<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>");
		builder.append("<ip_request type=\"import\">");
			// The credential lookups happen here as well; a failure in them ends the call before
			// any order data is written.
			builder.append(getCredentialsXML(caseNumber));
				builder.append("<ip_data>");
					builder.append("<ip_row>");
			builder.append(
				(data.getTypeOfInstruction() != null) && (data.getTypeOfInstruction() != "")
				? String.format("<type_of_instruction>%s</type_of_instruction>", escapeXml(data.getTypeOfInstruction()))
				: "<type_of_instruction/>");
			builder.append(
				((data.getOrderKind() != null) && (data.getOrderKind() != ""))
				? String.format("<order_kind>%s</order_kind>", escapeXml(data.getOrderKind())) 
				: "<order_kind/>");
			builder.append(
				((data.getReference() != null) && (data.getReference() != ""))
				? String.format("<reference>%s</reference>", escapeXml(data.getReference()))
				: "<reference/>");
			builder.append(
				((data.getIdCode() != null) && (data.getIdCode() != ""))
				? String.format("<id_code>%s</id_code>", escapeXml(data.getIdCode()))
				: "<id_code/>");
			builder.append(
				((data.getCatchword() != null) && (data.getCatchword() != ""))
				? String.format("<catchword>%s</catchword>", escapeXml(data.getCatchword()))
				: "<catchword/>");
			builder.append(
				((data.getCountryId() != null) && (data.getCountryId() != ""))
				? String.format("<country_id>%s</country_id>", escapeXml(data.getCountryId()))
				: "<country_id/>");
			builder.append(
				((data.getIpType() != null) && (data.getIpType() != ""))
				? String.format("<ip_type>%s</ip_type>", escapeXml(data.getIpType()))
				: "<ip_type/>");
			builder.append(
				((data.getGranted() != null) && (data.getGranted() != ""))
				? String.format("<granted>%s</granted>", escapeXml(data.getGranted()))
				: "<granted/>");
			builder.append(
				((data.getEpPatent() != null) && (data.getEpPatent() != ""))
				? String.format("<ep_patent>%s</ep_patent>", escapeXml(data.getEpPatent()))
				: "<ep_patent/>");
			builder.append(
				((data.getLicenses() != null) && (data.getLicenses() != ""))
				? String.format("<licenses>%s</licenses>", escapeXml(data.getLicenses()))
				: "<licenses/>");
			builder.append(
				((data.getSmallEntity() != null) && (data.getSmallEntity() != ""))
				? String.format("<small_entity>%s</small_entity>", escapeXml(data.getSmallEntity()))
				: "<small_entity/>");
			builder.append("<multi_designs/>");
			builder.append(
				((data.getApplicationDate() != null) && (data.getApplicationDate() != ""))
				? String.format("<application_date>%s</application_date>", escapeXml(data.getApplicationDate()))
				: "<application_date/>");
			builder.append(
				((data.getApplicationNumber() != null) && (data.getApplicationNumber() != ""))
				? String.format("<application_number>%s</application_number>", escapeXml(data.getApplicationNumber()))
				: "<application_number/>");
			builder.append(
				((data.getGrantDate() != null) && (data.getGrantDate() != ""))
				? String.format("<grant_date>%s</grant_date>", escapeXml(data.getGrantDate()))
				: "<grant_date/>");
			builder.append(
				((data.getRegistrationNumber() != null) && (data.getRegistrationNumber() != ""))
				? String.format("<registration_number>%s</registration_number>", escapeXml(data.getRegistrationNumber()))
				: "<registration_number/>");
			builder.append(
				((data.getEpRegistrationNumber() != null) && (data.getEpRegistrationNumber() != ""))
				? String.format("<ep_registration_number>%s</ep_registration_number>", escapeXml(data.getEpRegistrationNumber()))
				: "<ep_registration_number/>");
			builder.append(
				((data.getPublicationDate() != null) && (data.getPublicationDate() != ""))
				? String.format("<publication_date>%s</publication_date>", escapeXml(data.getPublicationDate()))
				: "<publication_date/>");
			builder.append("<publication_of_filing/>");
			builder.append("<publication_of_grant/>");
			builder.append(
				((data.getExaminationRequestDate() != null) && (data.getExaminationRequestDate() != ""))
				? String.format("<examination_request_date>%s</examination_request_date>", escapeXml(data.getExaminationRequestDate()))
				: "<examination_request_date/>");
			builder.append(
				((data.getPatentTermAdjustment() != null) && (data.getPatentTermAdjustment() != ""))
				? String.format("<patent_term_adjustment>%s</patent_term_adjustment>", escapeXml(data.getPatentTermAdjustment()))
				: "<patent_term_adjustment/>");
			builder.append("<registration_date_us/>");
			builder.append(
				((data.getPriorityDate() != null) && (data.getPriorityDate() != ""))
				? String.format("<priority_date>%s</priority_date>", escapeXml(data.getPriorityDate()))
				: "<priority_date/>");
			builder.append(
				((data.getPriorityNumber() != null) && (data.getPriorityNumber() != ""))
				? String.format("<priority_number>%s</priority_number>", escapeXml(data.getPriorityNumber()))
				: "<priority_number/>");
			builder.append(
				((data.getPriorityCountryId() != null) && (data.getPriorityCountryId() != ""))
				? String.format("<priority_country_id>%s</priority_country_id>", escapeXml(data.getPriorityCountryId()))
				: "<priority_country_id/>");
			builder.append(
				((data.getOwnerName() != null) && (data.getOwnerName() != ""))
				? String.format("<owner_name>%s</owner_name>", escapeXml(data.getOwnerName()))
				: "<owner_name/>");
			builder.append(
				((data.getNumberOfClaims() != null) && (data.getNumberOfClaims() != ""))
				? String.format("<number_of_claims>%s</number_of_claims>", escapeXml(data.getNumberOfClaims()))
				: "<number_of_claims/>");
			builder.append(
				((data.getNumberOfDesigns() != null) && (data.getNumberOfDesigns() != ""))
				? String.format("<number_of_designs>%s</number_of_designs>", escapeXml(data.getNumberOfDesigns()))
				: "<number_of_designs/>");
			builder.append(
				((data.getTypeOfOrder() != null) && (data.getTypeOfOrder() != ""))
				? String.format("<type_of_order>%s</type_of_order>", escapeXml(data.getTypeOfOrder()))
				: "<type_of_order/>");
			// The start date is taken from the server clock at build time, not from the order row.
			builder.append(String.format("<stand_order_start>%s</stand_order_start>", dtf.format(LocalDateTime.now())));
			builder.append(
				((data.getRenewalDate() != null) && (data.getRenewalDate() != ""))
				? String.format("<renewal_date>%s</renewal_date>", escapeXml(data.getRenewalDate()))
				: "<renewal_date/>");
			builder.append(
				((data.getFamilyId() != null) && (data.getFamilyId() != ""))
				? String.format("<family_id>%s</family_id>", escapeXml(data.getFamilyId()))
				: "<family_id/>");
			builder.append("<sub_customer/>");
			builder.append("<sub_reference/>");
			builder.append("<cost_account/>");
			builder.append("<debit_id/>");
			// Countries get the same entity-to-bracket conversion as in the property-rights
			// builder and are not escaped.
			builder.append(
				((data.getCountries() != null) && (data.getCountries() != ""))
				? String.format("<countries>%s</countries>", data.getCountries().replace("&lt;", "<").replace("&gt;",">"))
				: "<countries/>");
			builder.append(
				((data.getClasses() != null) && (data.getClasses() != ""))
				? String.format("<classes>%s</classes>", data.getClasses())
				: "<classes/>");
			// The name is appended bare, as in the other builder; only the fallback adds a names
			// element.
			builder.append(
				((data.getName() != null) && (data.getName() != ""))
				? data.getName()
				: "<names/>");
			builder.append("</ip_row>");
		builder.append("</ip_data>");
		builder.append("</ip_request>");
		return builder.toString();
	}

	/**
	 * Preview request: the reference element carries the case number itself, and id_code comes
	 * from the repository. A null id code becomes the text "null" via escapeXml.
	 */
	public String generatePreviewRequestBody(String caseNumber) {
		String idCode = pavisRequestDataRepository.getIdCode(caseNumber);
		return String.format("<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>" +
			"<ip_request type=\"preview\">" + getCredentialsXML(caseNumber) +
			"<ip_data>" +
			"<ip_row>" +
			"<reference>%s</reference>" +
			"<id_code>%s</id_code>" +
			"</ip_row>" +
			"</ip_data>" +
			"</ip_request>",escapeXml(caseNumber), escapeXml(idCode));
	}

	/**
	 * Identical to the preview body except that the root type attribute is "budget".
	 */
	public String generateBudgetRequestBody(String caseNumber) {
		String idCode = pavisRequestDataRepository.getIdCode(caseNumber);
		return String.format("<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>" +
			"<ip_request type=\"budget\">" + getCredentialsXML(caseNumber) +
			"<ip_data>" +
			"<ip_row>" +
			"<reference>%s</reference>" +
			"<id_code>%s</id_code>" +
			"</ip_row>" +
			"</ip_data>" +
			"</ip_request>",escapeXml(caseNumber), escapeXml(idCode));
	}

	/**
	 * History request with include_history J and include_receipt N. The newlines here are removed
	 * by executeRequest, but the indentation spaces between tags are still sent.
	 */
	public String generateHistoryReceiptRequestBody(String caseNumber) {
		String idCode = pavisRequestDataRepository.getIdCode(caseNumber);
		return String.format("<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>\n" +
			"<ip_request type=\"history\">\n" + getCredentialsXML(caseNumber) +
			"  <ip_data>\n" +
			"    <ip_row>\n" +
			"      <reference>%s</reference>\n" + 
			"      <id_code>%s</id_code>\n" + 
			"      <include_history>J</include_history>\n" + 
			"      <include_receipt>N</include_receipt>\n" +
			"    </ip_row>\n" + 
			"  </ip_data>\n" +
			"</ip_request>", escapeXml(caseNumber), escapeXml(idCode));
	}

	/**
	 * Differs from generateHistoryReceiptRequestBody only in include_receipt, which is J here.
	 */
	public String generateHistoryConfirmRequestBody(String caseNumber) {
		String idCode = pavisRequestDataRepository.getIdCode(caseNumber);
		return String.format("<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>\n" +
			"<ip_request type=\"history\">\n" + getCredentialsXML(caseNumber) +
			"  <ip_data>\n" +
			"    <ip_row>\n" +
			"      <reference>%s</reference>\n" + 
			"      <id_code>%s</id_code>\n" + 
			"      <include_history>J</include_history>\n" + 
			"      <include_receipt>J</include_receipt>\n" +
			"    </ip_row>\n" + 
			"  </ip_data>\n" +
			"</ip_request>", escapeXml(caseNumber), escapeXml(idCode));
	}

	/**
	 * Needs two repository reads. The annuity Integer is formatted with %s without escaping, so a
	 * null annuity is written as the text "null".
	 */
	public String generateReceiptRequestBody(String caseNumber) {
		Integer annuity = pavisRequestDataRepository.getAnnuityNumber(caseNumber);
		String idCode = pavisRequestDataRepository.getIdCode(caseNumber);
		return String.format("<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>\n" +
			"<ip_request type=\"receipt\">\n" + getCredentialsXML(caseNumber) +
			"  <ip_data>\n" +
			"    <ip_row>\n" +
			"      <reference>%s</reference>\n" + 
			"      <id_code>%s</id_code>\n" + 
			"      <annuity>%s</annuity>\n" + 
			"    </ip_row>\n" + 
			"  </ip_data>\n" +
			"</ip_request>", escapeXml(caseNumber), escapeXml(idCode), annuity);
	}

	/**
	 * Status request carrying only reference and id_code, the same pair used by preview and
	 * budget.
	 */
	public String generateStatusRequestBody(String caseNumber) {
		String idCode = pavisRequestDataRepository.getIdCode(caseNumber);
		return String.format("<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>\n" +
			"<ip_request type=\"status\">\n" + getCredentialsXML(caseNumber) +
			"  <ip_data>\n" +
			"    <ip_row>\n" +
			"      <reference>%s</reference>\n" + 
			"      <id_code>%s</id_code>\n" + 
			"    </ip_row>\n" + 
			"  </ip_data>\n" +
			"</ip_request>", escapeXml(caseNumber), escapeXml(idCode));
	}

	/**
	 * Sent as an import request like the full builders, but with a fixed type_of_instruction of L
	 * and only reference and id_code in the row.
	 */
	public String generateDeletionRequestBody(String caseNumber) {
		String idCode = pavisRequestDataRepository.getIdCode(caseNumber);
		return String.format("<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>\n" +
			"<ip_request type=\"import\">\n" + getCredentialsXML(caseNumber) +
			"  <ip_data>\n" +
			"    <ip_row>\n" +
			"      <type_of_instruction>L</type_of_instruction>\n" +
			"      <reference>%s</reference>\n" + 
			"      <id_code>%s</id_code>\n" + 
			"    </ip_row>\n" +
			"  </ip_data>\n" +
			"</ip_request>", escapeXml(caseNumber), escapeXml(idCode));
	}

	/**
	 * Removes every LF and CR from the body, including any inside values, so the multi-line
	 * templates go out as a single line. The indentation spaces are kept.
	 */
	public String executeRequest(String request) throws IOException {
		String body = request
			.replace("\n", "")
			.replace("\r", "");
		// ignoreHttpErrors makes an error status return its response body as a string instead of
		// throwing. ignoreContentType accepts any response type. IOException still propagates when
		// the connection itself fails.
		return Jsoup
			.connect(pavisUrl)
			.ignoreContentType(true)
			.ignoreHttpErrors(true)
			.method(Connection.Method.POST)
			.requestBody(body)
			.postDataCharset("ISO-8859-1") //the encoding that the requests' XML declaration names
			.header("Content-type", "text/plain")
			.execute()
			.body();
	}

	/**
	 * Resolves the case number to a case id, then to stored credentials, and returns the cust_id
	 * and password elements with both values escaped. Neither lookup is guarded here, so any
	 * exception they throw reaches the request builder's caller.
	 */
	private String getCredentialsXML(String caseNumber) {
		Long caseId = caseNumberService.getByCaseNumber(caseNumber).getCaseId();
		CustomerCredentials credentials = customerCredentialsRepository.getCustomerCredentials(caseId);
		
		return new StringBuilder()
			.append("<cust_id>").append(escapeXml(credentials.getCustomerId())).append("</cust_id>")
			.append("<password>").append(escapeXml(credentials.getPassword())).append("</password>")
			.toString();
	}

	/**
	 * Replaces the five XML-special characters with entities and copies all other characters
	 * unchanged. Example: a<b & 'c' becomes a&lt;b &amp; &apos;c&apos;. String.valueOf turns a
	 * null argument into the four letters "null", which are then written into the element.
	 */
	private static String escapeXml(Object value) {
		String text = String.valueOf(value);
		// Sized to the input length; the builder grows as needed when entities lengthen the text.
		StringBuilder out = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
				case '&': out.append("&amp;"); break;
				case '<': out.append("&lt;"); break;
				case '>': out.append("&gt;"); break;
				case '"': out.append("&quot;"); break;
				case '\'': out.append("&apos;"); break;
				default: out.append(c);
			}
		}
		return out.toString();
	}
	
	// Returns an empty string when the case exists and has credentials, otherwise the reason.
	public String checkCredentialsXML(String caseNumber) {
		// Writes its progress to standard output at entry, on each failure and at exit.
		System.out.println(" CRED: entered with: "+caseNumber);
		// Starts at 0 but is only passed to the credentials lookup when the case lookup succeeded
		// and replaced it.
		Long caseId = 0L;
		String Check ="";
		try {
			// Any exception from the case lookup, including one thrown from getCaseId on its
			// result, is turned into the "Case does not exist" message.
			caseId = caseNumberService.getByCaseNumber(caseNumber).getCaseId();
		} catch (Exception e) {
			System.out.println(" CRED: FailA: No caseId present");
			Check = "Case does not exist";
		}
		// The credentials check runs only while no reason has been set, so a missing case is
		// reported instead of a missing-credentials message.
		if (Check == "") {
			try {
				// The returned credentials are discarded; only whether the lookup throws decides
				// the outcome.
				customerCredentialsRepository.getCustomerCredentials(caseId); 
			} catch(Exception e) {
				System.out.println(" CRED: FailB: No credentials present");
				Check = "Case is not connected to Pavis";
			}
		}
		// At most one reason is returned: the first lookup that failed, in case-then-credentials
		// order.
		System.out.println(" CRED: exited with: "+Check);
		return Check;
	}
}
