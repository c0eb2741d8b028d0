/*
 * Receives SAX parse warnings, errors and fatal errors from a schema validator and turns each
 * reportable one into a rule ID, a message and a line number for the MessageTransformer. Every
 * callback goes through map, which drops messages when the standard name contains OTHER or the
 * exception has no line number. It then strips the cvc prefix, discards messages caught by a
 * per-thread pattern filter, and assigns an ID through an ordered chain of text tests. The isFatal
 * flag is shared by the three callbacks and by the ID chain: once it is set, the next error or
 * fatal error throws and stops the parse. The flag only goes from false to true, so a reused
 * instance carries it into the next parse.
 */
package net.sollatro.define.validator.schema;

import java.util.List;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import net.sollatro.define.validator.report.MessageTransformer;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Strings;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * Each instance holds its own isFatal state, but the pattern filter is static and bound to the
 * thread, so all instances on one thread share one compiled filter.
 */
public class XercesResultTransformer implements ErrorHandler {
	private static final Logger LOGGER = LoggerFactory.getLogger(XercesResultTransformer.class);

	/**
	 * Each thread builds its own MessageFilter on first use, so the pattern list is compiled once
	 * per thread rather than per instance or per message.
	 */
	private static final ThreadLocal<MessageFilter> FILTER = ThreadLocal.withInitial(MessageFilter::new);

	private final MessageTransformer messageTransformer;
	/**
	 * This is only tested for the substring OTHER, case-sensitively; any name containing it turns
	 * off all reporting.
	 */
	private final String standardName;

	/**
	 * Set by the first fatal error that has a line number, or when getID maps a message to DD0002
	 * or to the malformed-markup OD0001 branch.
	 */
	private boolean isFatal;

	public XercesResultTransformer(MessageTransformer transformer, String standardName) {
		this.messageTransformer = transformer;
		this.standardName = standardName;
	}

	/**
	 * Warnings are reported like errors but never stop the parse, whatever isFatal holds.
	 */
	@Override
	public final void warning(SAXParseException e) {
		map(e);
	}

	/**
	 * Throws a bare SAXException after reporting if isFatal is set, including when this very
	 * message set it in getID (DD0002 or OD0001), so the parser aborts.
	 */
	@Override
	public void error(SAXParseException e) throws SAXException {
		map(e);
		if (isFatal) {
			throw new SAXException();
		}

	}

	/**
	 * The error is reported through map before the abort decision, so even the call that throws
	 * has its message reach the MessageTransformer.
	 */
	@Override
	public final void fatalError(SAXParseException e) throws SAXException {
		// Exceptions without a line number (-1) are ignored.
		if (e.getLineNumber() != -1) {
			map(e);
			if (isFatal) {
				throw e;
			} //Need to continue processing to see other errors in case of XML issues.
			// The flag is set only after the check above, so the first fatal error goes on and the
			// second one throws; any later error() call also throws.
			isFatal = true;
		}
	}

	/**
	 * The exception message must be non-null, because cleanMessage calls matches on it. The filter
	 * sees the cleaned text, which is why its patterns carry no cvc prefix.
	 */
	private void map(SAXParseException exception) {
		if (Strings.CS.contains(standardName, "OTHER")) {
			// Messages are not reported for OTHER standards
			return;
		}

		// This repeats the line-number check, so warnings and errors without a position are
		// dropped as well, not just fatal errors.
		if (exception.getLineNumber() != -1) {
			String cleanedMessage = cleanMessage(exception.getMessage());

			// test is true when no filter pattern occurs in the message; filtered messages never
			// reach getID, so they get no ID and never set isFatal.
			if (test(cleanedMessage)) {
				String id = getID(cleanedMessage);
				// The cleaned text, not the raw message, is what gets reported alongside the ID.
				messageTransformer.map(id, cleanedMessage, exception.getLineNumber());
			}
		}
	}

	/**
	 * The first matching branch wins, so order matters. DD0029 (empty ExtendedValue) must stay
	 * before the general DD0030. OD0075 (DataType, whose values include datetime) must stay before
	 * OD0017. The specific OD00xx type checks must stay before the broad DD0003 "is not valid with
	 * respect to its type" branch. An empty message gets the ID "".
	 */
	private String getID(String message) {
		// This value stays empty only for an empty message, since every non-empty message ends in
		// some branch, with DD0001 as the last resort.
		String id = "";
		if ((message.startsWith("The prefix") && message.endsWith("is not bound."))) {
			id = "DD0002";
			// The parse is marked fatal, so the error() call that delivered this message throws
			// right after reporting it.
			isFatal = true;
		} else if (message.contains("is not allowed to appear in element")) {
			id = "DD0004";
		} else if ((message.contains("The content of element") && message.contains("is not complete. One of") && message.contains("is expected."))
				|| message.startsWith("Invalid content was found starting with element 'MetaDataVersion'")) {
			id = "DD0006";
		} else if ((message.contains("Invalid content was found starting with element") && message.contains("is not complete. One of") && message.contains("is expected."))) {
			// This catches only text that has both the "Invalid content" start and the "is not
			// complete. One of" wording; a message with just "Invalid content" falls through to
			// the later DD0007 branch, below DD0003.
			id = "DD0007";
		} else if ((message.contains("must have no character or element information item [children]") || message.contains("must have no element [children]"))
				&& (message.contains("and the value must be valid.") || message.contains("because the type's content type is empty."))) {
			// This is a second route to DD0007: the element must have no children, and the message
			// must also require the value to be valid or name an empty content type.
			id = "DD0007";
		} else if (message.startsWith("There are multiple occurrences of ID value")) {
			id = "DD0012";
		} else if (message.contains("There is no ID/IDREF binding for IDREF")) {
			id = "DD0015";
		} else if (message.contains("is not facet-valid with respect to enumeration '[Snapshot, Transactional]'") || message.contains("on element 'ODM' is not valid with respect to its type, 'FileType'")) {
			id = "DD0019";
		} else if (message.endsWith("Attribute 'def:DefineVersion' has a fixed value of '2.0.0'.")) {
			id = "DD0020";
		} else if (message.startsWith("The value ''") && message.contains("'def:ExtendedValue'")) {
			id = "DD0029";
		} else if (message.contains("'def:ExtendedValue'")) {
			id = "DD0030";
		} else if (message.contains("is not facet-valid with respect to pattern '[A-Za-z_][A-Za-z0-9_]*' for type 'sasName'")) {
			id = "DD0048";
		} else if (message.contains("is not facet-valid with respect to enumeration '[Soft, Hard]'")) {
			id = "DD0044";
		} else if ((message.contains("'Length' on element") && message.contains("is not valid with respect to its type, 'positiveInteger'"))
				|| message.endsWith("is not valid with respect to its type, 'integer'.")
				|| message.endsWith("not a valid value for 'decimal'.")) {
			// Numeric failures land here: a Length attribute that is not a positiveInteger, or any
			// message ending with the integer or decimal type wording.
			id = "OD0013";
		} else if (message.contains("is not valid with respect to its type, 'DataType'") || message.contains("is not facet-valid with respect to enumeration '[integer, float, date, datetime, time, text, string")) {
			id = "OD0075";
		} else if (message.contains("datetime")) {
			// Because this branch precedes DD0003, a generic type-validity message that merely
			// contains lowercase datetime also lands here; the test is case-sensitive, so
			// "dateTime" does not match.
			id = "OD0017";
		} else if (message.contains("is not valid with respect to its type, 'sasFormat'")) {
			id = "OD0019";
		} else if (message.endsWith("'([a-zA-Z]{1,8})(-[a-zA-Z0-9]{1,8})*' for type 'language'.")) {
			id = "OD0021";
		} else if ((message.contains("'Repeating' on element") && message.contains("is not valid with respect to its type, 'YesOrNo'"))) {
			// The three YesOrNo branches differ only in the attribute name: Repeating gives
			// OD0072, IsReferenceData OD0073, and Mandatory OD0074. A YesOrNo failure on any other
			// attribute falls through to DD0003.
			id = "OD0072";
		} else if (message.contains("is not valid with respect to its type, 'YesOrNo'") && message.contains("'IsReferenceData' on element")) {
			id = "OD0073";
		} else if (message.contains("is not valid with respect to its type, 'YesOrNo'") && message.contains("'Mandatory' on element")) {
			id = "OD0074";
		} else if (message.contains("is not valid with respect to its type, 'CLDataType'") || message.contains("is not facet-valid with respect to enumeration '[integer, float, text]'")) {
			id = "OD0076";
		} else if (message.contains("must appear on element") || message.contains("is not a valid value for") || message.contains("is not facet-valid with respect to minLength") || message.contains("is not valid with respect to its type")) {
			// This is the broad fallback for missing attributes and invalid values. For example,
			// "Attribute 'OID' must appear on element 'X'." reaches here, because no earlier
			// branch or filter pattern names it.
			id = "DD0003";
		} else if (message.contains("Invalid content was found starting with element")) {
			// Only "Invalid content" messages that lack the "is not complete" wording reach here,
			// such as one ending in "One of '{Y}' is expected."
			id = "DD0007";
		} else if (message.contains("There are multiple occurrences of")) {
			// This is a looser form of the earlier DD0012 test: it uses contains instead of
			// startsWith and accepts any duplicated kind, not only ID values.
			id = "DD0012";
		} else if (message.endsWith("must be followed by either attribute specifications, \">\" or \"/>\".") || message.contains("must be terminated by the matching end-tag") || message.equals("The content of elements must consist of well-formed character data or markup.") || (message.startsWith("XML version") && message.endsWith("is not supported, only XML 1.0 is supported."))) {
			id = "OD0001";
			// Malformed markup and non-1.0 XML versions are fatal. The later OD0001 branch, for
			// content after the root element, does not set the flag.
			isFatal = true;
		} else if (message.startsWith("Attribute \"lang\" bound to namespace")) {
			id = "DD0062";
		} else if (message.equals("The markup in the document following the root element must be well-formed.")) {
			id = "OD0001";
		} else if (StringUtils.isNotEmpty(message)) {
			// Default case
			id = "DD0001";
		}

		// Unknown messages are logged with their own wording so that unmapped validator text is
		// easy to find; %S upper-cases the ID, which is already upper case.
		if (id.equals("DD0001")) {
			LOGGER.debug(String.format("Schema validation returned an unknown message '%s', assigning rule DD0001.", message));
		} else {
			LOGGER.debug(String.format("Mapping message %S: %s", id, message));
		}
		return id;
	}

	/**
	 * If the whole text matches cvc followed later by a colon, everything up to and including the
	 * first colon is cut and the rest trimmed. For example, "cvc-complex-type.4: Attribute 'Name'
	 * must appear on element 'X'." becomes "Attribute 'Name' must appear on element 'X'." A
	 * message spanning several lines fails the full-string match, because the dot does not match
	 * line breaks, so it is kept whole.
	 */
	private static String cleanMessage(String errorMessage) {
		String cleanedMessage;
		if (errorMessage.matches(".*cvc.*:.*")) {
			cleanedMessage = errorMessage.substring(errorMessage.indexOf(":") + 1).trim();
		} else {
			cleanedMessage = errorMessage;
		}
		return cleanedMessage;
	}

	/**
	 * This inverts the filter: true means the message is kept and reported.
	 */
	private boolean test(String message) {
		return !FILTER.get().matches(message);
	}

	/**
	 * Lets callers check after parsing whether a fatal condition was seen, including a first fatal
	 * error that did not throw.
	 */
	public boolean isFatal() {
		return isFatal;
	}

	/**
	 * Holds the messages that are never reported; a message is dropped when any pattern occurs
	 * anywhere in it.
	 */
	private static class MessageFilter {
		/**
		 * The patterns are compiled once per filter in list order. They are unanchored, so a short
		 * one such as "for type 'sasFormat'" drops every message containing that text, wherever it
		 * appears.
		 */
		private final List<Pattern> patterns = Stream.of(
						"The value '.*' of attribute 'FileType' on element 'ODM' is not valid with respect to its type, 'FileType'\\.",
						"Value '' is not facet-valid with respect to pattern '.*' for type 'integer'\\.",
						"Value '.*' with length = '.*' is not facet-valid with respect to .* '.*' for type '.*'",
						"Value '.*' is not facet-valid with respect to enumeration '\\[Yes\\]'. It must be a value from the enumeration\\.",
						"is not a valid value for 'integer'",
						"is not a valid value for 'dateTime'",
						"for type 'sasFormat'",
						"Value '.*' is not facet-valid with respect to enumeration '\\[Yes, No\\]'. It must be a value from the enumeration\\.",
						"Value '.*' is not facet-valid with respect to enumeration '\\[integer, float, date, datetime, time, text, string, double, URI, boolean, hexBinary, base64Binary, hexFloat, base64Float, partialDate, partialTime, partialDatetime, durationDatetime, intervalDatetime, incompleteDatetime, incompleteDate, incompleteTime\\]'. It must be a value from the enumeration\\.",
						"Value '.*' is not facet-valid with respect to enumeration '\\[integer, float, text, string]'\\. It must be a value from the enumeration\\.",
						"value '' of attribute 'xml:lang' on element 'TranslatedText' is not valid with respect to its type, 'language'\\.",
						"Duplicate unique value \\[.*\\] declared for identity constraint of element \".*\"\\.",
						"The value '.*' of attribute 'Repeating' on element 'ItemGroupDef' is not valid with respect to its type, 'YesOrNo'\\.",
						"Attribute 'Repeating' must appear on element 'ItemGroupDef'\\.",
						"The value '.*' of attribute 'IsReferenceData' on element 'ItemGroupDef' is not valid with respect to its type, 'YesOrNo'\\.",
						"The value '.*' of attribute 'Mandatory' on element 'ItemRef' is not valid with respect to its type, 'YesOrNo'\\.",
						"The value '.*' of attribute 'DataType' on element 'ItemDef' is not valid with respect to its type, 'DataType'\\.",
						"The value '.*' of attribute 'DataType' on element 'CodeList' is not valid with respect to its type, 'CLDataType'\\.",
						"'' is not a valid value for 'NCName'\\.",
						"Duplicate unique value \\[.*\\] declared for identity constraint \\\".*\\\" of element \\\".*\\\"\\.",
						"Value '.*' is not facet-valid with respect to enumeration '\\[Computation, Imputation, Transpose, Other\\]'. It must be a value from the enumeration\\.",
						"The value '.*' of attribute 'Type' on element 'MethodDef' is not valid with respect to its type, 'MethodType'\\.",
						"Attribute 'Structure' must appear on element 'ItemGroupDef'\\.",
						"The value '.*' of attribute 'OrderNumber' on element 'ItemRef' is not valid with respect to its type, 'integer'\\.",
						"Attribute 'Name' must appear on element 'CodeList'\\.",
						"The value '.*' of attribute 'Name' on element 'CodeList' is not valid with respect to its type, 'name'\\.",
						"Attribute 'Name' must appear on element 'MethodDef'\\.",
						"The value '.*' of attribute 'Name' on element 'MethodDef' is not valid with respect to its type, 'name'\\.",
						"Attribute 'DataType' must appear on element '.*'\\.",
						"Invalid content was found starting with element 'def:DocumentRef'\\. One of '\\{\"http://www.cdisc.org/ns/odm/v1.3\":Description\\}' is expected\\.",
						"Value '.*' is not facet-valid with respect to minInclusive '1' for type 'positiveInteger'",
						"The value '.*' of attribute 'Length' on element 'ItemDef' is not valid with respect to its type, 'positiveInteger'\\.",
						"The value '.*' of attribute 'Length' on element 'ItemDef' is not valid with respect to its type, 'integer'\\.",
						"The value 'No' of attribute 'def:IsNonStandard' on element 'CodeList' is not valid with respect to its type, 'YesOnly'\\.",
						"Value '.*?' is not facet-valid with respect to enumeration '\\[ADAM OTHER, BASIC DATA STRUCTURE, DEVICE LEVEL ANALYSIS DATASET, EVENTS, FINDINGS, FINDINGS ABOUT, INTERVENTIONS, MEDICAL DEVICE BASIC DATA STRUCTURE, MEDICAL DEVICE OCCURRENCE DATA STRUCTURE, OCCURRENCE DATA STRUCTURE, REFERENCE DATA STRUCTURE, RELATIONSHIP, SPECIAL PURPOSE, STUDY REFERENCE, SUBJECT LEVEL ANALYSIS DATASET, TRIAL DESIGN\\]'\\. It must be a value from the enumeration\\.",
						"The value '.*?' of attribute 'Name' on element 'def:Class' is not valid with respect to its type, 'ItemGroupClass'\\.",
						"Value '.*' is not facet-valid with respect to enumeration '\\[2\\.1\\.0\\]'\\. It must be a value from the enumeration\\.",
						"Value '.*' is not facet-valid with respect to pattern '2\\.1\\..*?' for type 'DefineVersion'\\.",
						"The value '.*?' of attribute 'def:DefineVersion' on element 'MetaDataVersion' is not valid with respect to its type, 'DefineVersion'\\.",
						"Value '.*?' is not facet-valid with respect to enumeration '\\[Assigned, Collected, Derived, Not Available, Predecessor, Protocol\\]'\\. It must be a value from the enumeration\\.",
						"The value '.*?' of attribute 'Type' on element 'def:Origin' is not valid with respect to its type, 'OriginType'\\.",
						"Value '.*?' is not facet-valid with respect to enumeration '\\[TIME-TO-EVENT, ADVERSE EVENT\\]'\\. It must be a value from the enumeration\\.",
						"The value '.*?' of attribute 'Name' on element 'def:SubClass' is not valid with respect to its type, 'ItemGroupSubClass'\\.",
						"Value '.*?' is not facet-valid with respect to enumeration '\\[Draft, Provisional, Final\\]'\\. It must be a value from the enumeration\\.",
						"The value '.*?' of attribute 'Status' on element 'def:Standard' is not valid with respect to its type, 'StandardStatus'\\.",
						"Attribute 'CodedValue' must appear on element 'CodeListItem'\\.",
						"Value '.*?' is not facet-valid with respect to enumeration '\\[ADaM-OCCDSIG, ADaMIG, ADaMIG-MD, ADaMIG-NCA, ADaMIG-popPK, BIMO, CDISC/NCI, SDTMIG, SDTMIG-AP, SDTMIG-MD, SENDIG, SENDIG-AR, SENDIG-DART, SENDIG-GENETOX\\]'\\. It must be a value from the enumeration\\.",
						"Value '.*?' is not facet-valid with respect to enumeration '\\[ADaM, CDASH, DEFINE-XML, SDTM, SEND\\]'\\. It must be a value from the enumeration\\.",
						"Value '.*?' is not facet-valid with respect to enumeration '\\[ADAM OTHER, BASIC DATA STRUCTURE, DEVICE LEVEL ANALYSIS DATASET, EVENTS, FINDINGS, FINDINGS ABOUT, INTERVENTIONS, MEDICAL DEVICE BASIC DATA STRUCTURE, MEDICAL DEVICE OCCURRENCE DATA STRUCTURE, OCCURRENCE DATA STRUCTURE, RELATIONSHIP, SPECIAL PURPOSE, STUDY REFERENCE, SUBJECT LEVEL ANALYSIS DATASET, TRIAL DESIGN\\]'\\. It must be a value from the enumeration\\.",
						"Value '.*?' is not facet-valid with respect to enumeration '\\[Assigned, Collected, Derived, Not Available, Other, Predecessor, Protocol\\]'\\. It must be a value from the enumeration\\.",
						"Value '.*?' is not facet-valid with respect to enumeration '\\[ADVERSE EVENT, MEDICAL DEVICE TIME-TO-EVENT, NON-COMPARTMENTAL ANALYSIS, POPULATION PHARMACOKINETIC ANALYSIS, TIME-TO-EVENT\\]'\\. It must be a value from the enumeration\\.",
						"The value '.*?' of attribute 'Name' on element 'def:Standard' is not valid with respect to its type, 'StandardName'\\.",
						"The value '.*?' of attribute 'PublishingSet' on element 'def:Standard' is not valid with respect to its type, 'StandardPublishingSet'\\."
				).map(Pattern::compile)
				.collect(Collectors.toList());

		boolean matches(String input) {
			for (Pattern pattern : patterns) {
				// find needs only a substring match, so a message with extra leading or trailing
				// text is still filtered. The loop returns at the first hit, so pattern order
				// affects speed only, not the result.
				if (pattern.matcher(input).find()) {
					return true;
				}
			}
			return false;
		}
	}
}
