/*
 * Describes the three Define.xml versions (1.0, 2.0 and 2.1) and, for each, the ODM version,
 * stylesheet, schema path, XML namespaces, standard names, OID prefixes, dataset classes and
 * allowed origins. Most callers pick a constant with parse, parseVersion or findByStandardName and
 * then read its nested strategy objects. Each constant returns shared static instances of the
 * nested interfaces, which differ only where a version's vocabulary differs. parseVersion sniffs a
 * document stream for its declared version and falls back to namespace detection. Standard names
 * can be translated between versions through the shared getter list in Standards.
 */
package net.sollatro.define.models;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.apache.commons.lang3.StringUtils;

/**
 * Constants are declared in ascending version order, and several lookups below use findFirst over
 * values(), so this order decides which constant wins when more than one matches.
 */
public enum DefineMetadata {
	V1 {
		@Override
		public Version asVersion() {
			return new Version(1, 0, 0);
		}

		@Override
		public Namespaces getNamespaces() {
			return DEFINE_V1_NAMESPACES;
		}

		@Override
		public Standards getStandards() {
			return DEFINE_V1_STANDARDS;
		}

		@Override
		public Prefixes getPrefixes() {
			return DEFINE_V1_PREFIXES;
		}

		@Override
		public Origins getOrigins() {
			return DEFINE_V1_ORIGINS;
		}

		@Override
		public String getOdmMetadataVersion() {
			return "1.2.1";
		}

		@Override
		public String getStylesheet() {
			return "define1-0-0.xsl";
		}

		@Override
		public String getDefineMetadataVersion() {
			return "1.0";
		}

		@Override
		public String getDefineSchemaResourcePath() {
			return DEFINE1_SCHEMA;
		}

		// Only V2_1 answers true; the other two versions allow a single standard per document.
		@Override
		public boolean supportsMultipleStandards() {
			return false;
		}
	},
	V2 {
		@Override
		public Version asVersion() {
			return new Version(2, 0, 0);
		}

		@Override
		public Namespaces getNamespaces() {
			return DEFINE_V2_NAMESPACES;
		}

		@Override
		public Standards getStandards() {
			return DEFINE_V2_STANDARDS;
		}

		@Override
		public Prefixes getPrefixes() {
			return DEFINE_V2_PREFIXES;
		}

		@Override
		public Origins getOrigins() {
			return DEFINE_V2_ORIGINS;
		}

		@Override
		public String getOdmMetadataVersion() {
			return "1.3.2";
		}

		@Override
		public String getStylesheet() {
			return "define2-0-0.xsl";
		}

		@Override
		public String getDefineMetadataVersion() {
			return "2.0";
		}

		@Override
		public String getDefineSchemaResourcePath() {
			return DEFINE2_SCHEMA;
		}

		@Override
		public boolean supportsMultipleStandards() {
			return false;
		}
	},
	V2_1 {
		@Override
		public Version asVersion() {
			return new Version(2, 1, 0);
		}

		@Override
		public Namespaces getNamespaces() {
			return DEFINE_V2_1_NAMESPACES;
		}

		@Override
		public Standards getStandards() {
			return DEFINE_V2_1_STANDARDS;
		}

		@Override
		public Prefixes getPrefixes() {
			return DEFINE_V2_1_PREFIXES;
		}

		@Override
		public Origins getOrigins() {
			return DEFINE_V2_1_ORIGINS;
		}

		@Override
		public String getOdmMetadataVersion() {
			return "1.3.2";
		}

		@Override
		public String getStylesheet() {
			return "define2-1-0.xsl";
		}

		@Override
		public String getDefineMetadataVersion() {
			return "2.1";
		}

		@Override
		public String getDefineSchemaResourcePath() {
			return DEFINE2_1_SCHEMA;
		}

		@Override
		public boolean supportsMultipleStandards() {
			return true;
		}
	};

	/**
	 * Read chunk size in bytes for parseVersion; BUFFER_OVERRUN (100) is added to it so the text
	 * window kept between reads is 400 characters.
	 */
	private static final int BUFFER_SIZE = 300;
	private static final int BUFFER_OVERRUN = BUFFER_SIZE / 3;
	/**
	 * Case-insensitive; a colon or space must come right before DefineVersion, so both a prefixed
	 * attribute such as def:DefineVersion and a bare one match, and the quoted value is captured
	 * in the named group version.
	 */
	private static final ThreadLocal<Pattern> VERSION_REGEX = ThreadLocal.withInitial(() -> Pattern.compile("[: ]DefineVersion\\s*=\\s*\"(?<version>[^\"]+)\"", Pattern.CASE_INSENSITIVE));

	private static final Namespaces DEFINE_V1_NAMESPACES = new DefineV1Namespaces();
	private static final Namespaces DEFINE_V2_NAMESPACES = new DefineV2Namespaces();
	private static final Namespaces DEFINE_V2_1_NAMESPACES = new DefineV2_1Namespaces();
	private static final Standards DEFINE_V1_STANDARDS = new DefineV1Standards();
	private static final Standards DEFINE_V2_STANDARDS = new DefineV2Standards();
	private static final Standards DEFINE_V2_1_STANDARDS = new DefineV2_1Standards();
	private static final Prefixes DEFINE_V1_PREFIXES = new DefineV1Prefixes();
	private static final Prefixes DEFINE_V2_PREFIXES = new DefineV2Prefixes();
	private static final Prefixes DEFINE_V2_1_PREFIXES = DEFINE_V2_PREFIXES; // both use VL. prefix for valuelists
	private static final Classes DEFAULT_CLASSES = new DefaultClasses();
	private static final Origins DEFINE_V1_ORIGINS = new DefineV1Origins();
	private static final Origins DEFINE_V2_ORIGINS = new DefineV2Origins();
	private static final Origins DEFINE_V2_1_ORIGINS = new DefineV2_1Origins();

	private static final String DEFINE1_SCHEMA = "validation/schema/Define1/define1-0-0.xsd";
	private static final String DEFINE2_SCHEMA = "validation/schema/Define2/cdisc-arm-1.0/arm1-0-0.xsd";
	private static final String DEFINE2_1_SCHEMA = "validation/schema/Define2.1/cdisc-arm-1.0/arm1-0-0.xsd";

	/**
	 * Looks up name among the from version's standard names and returns the name at the same
	 * position for the to version, or name itself when it is not one of them; from must not be
	 * null.
	 */
	public static String translateStandardName(String name, DefineMetadata from, DefineMetadata to) {
		return Objects.requireNonNull(from).getStandards().translate(name, to);
	}

	/**
	 * Returns the sign of version compared with the constant's version, as compareTo does:
	 * negative when version is older.
	 */
	public static int compare(String version, DefineMetadata metadata) {
		return compare(Version.parse(version), metadata);
	}

	public static int compare(Version version, DefineMetadata metadata) {
		return version.compareTo(metadata.asVersion());
	}

	/**
	 * Orders two constants by their numeric versions rather than by enum ordinal, though both
	 * orders agree for the declared constants.
	 */
	public static int compare(DefineMetadata l, DefineMetadata r) {
		return l.asVersion().compareTo(r.asVersion());
	}

	/**
	 * Returns the constant whose version equals the parsed string exactly, or null when none does.
	 */
	public static DefineMetadata parse(String version) {
		Version v = Version.parse(version, 3);
		return Arrays.stream(values())
				.filter(dm -> dm.asVersion().equals(v))
				.findFirst()
				.orElse(null);
	}

	/**
	 * Reads the whole stream unless a DefineVersion attribute is found first; it does not close
	 * the stream.
	 */
	public static DefineMetadata parseVersion(InputStream stream) throws IOException
	{
		byte[] readBuffer = new byte[BUFFER_SIZE];
		// Decoded text carried across reads, so an attribute split over two chunks is still
		// matched.
		String inspectionBuffer = "";
		DefineMetadata fallback = null;
		int read;

		while ((read = stream.read(readBuffer)) > -1) {
			// Newlines, carriage returns and tabs are removed before matching, so an attribute
			// value broken across lines still reads as one string.
			inspectionBuffer += new String (readBuffer, 0, read, StandardCharsets.UTF_8)
					.replace("\n", "")
					.replace("\r", "")
					.replace("\t", "");

			// Keeps only the last 400 characters; e.g. a 380-character window plus a 300-byte
			// chunk is cut to its final 400, keeping the tail that may hold a split attribute.
			if (inspectionBuffer.length() > (BUFFER_SIZE + BUFFER_OVERRUN))
				inspectionBuffer = inspectionBuffer.substring(inspectionBuffer.length() - (BUFFER_SIZE + BUFFER_OVERRUN));

			// Every read scans the whole window again, so a match already seen in an earlier read
			// is found again, though the method returns on the first usable one.
			Matcher matcher = VERSION_REGEX.get().matcher(inspectionBuffer);
			while (matcher.find())
			{
				// Replace non-digit characters with dots and collapse repeated dots
				String version = matcher.group("version").replaceAll("\\D", ".").replaceAll("\\.+", ".");

				// A constant matches when either version string is a prefix of the other, so a
				// shorter or longer form of the same version is accepted; the first such constant
				// in declaration order is returned.
				Optional<DefineMetadata> metadata = Stream.of(DefineMetadata.values()).filter(m ->
						m.getVersion().startsWith(version) || version.startsWith(m.getVersion()))
						.findFirst();

				if (metadata.isPresent())
					return metadata.get();
			}

			// Namespace detection runs only while no fallback has been found; the first constant
			// whose def namespace URI appears anywhere in the window, ignoring case, is remembered
			// and used only if no DefineVersion attribute matches.
			if (fallback == null)
				for (DefineMetadata metadata : DefineMetadata.values())
					if (StringUtils.containsIgnoreCase(inspectionBuffer, metadata.getNamespaces().defURI()))
					{
						fallback = metadata;
						break;
					}
		}

		// With no version attribute and no recognised def namespace, including an empty stream,
		// the result is V2.
		if (fallback == null)
			fallback = DefineMetadata.V2;

		return fallback;
	}

	/**
	 * Returns the first version that lists standardName among its standards, or V2 when none does;
	 * e.g. "SDTMIG" gives V2_1, while "BIMO", shared by all versions, gives V1.
	 */
	public static DefineMetadata findByStandardName(String standardName) {
		return Standards.findDefineVersion(standardName);
	}

	@Override
	public String toString() {
		// Built from getVersion, so its text follows the Version type's string form.
		return "Define.xml v" + this.getVersion();
	}

	public String getVersion() {
		return this.asVersion().toString();
	}

	/**
	 * Each call builds a new Version object, so compare by equals or compareTo, not by identity.
	 */
	public abstract Version asVersion();

	public abstract Namespaces getNamespaces();

	public abstract Standards getStandards();

	public abstract Prefixes getPrefixes();

	/**
	 * Every version shares the one default class list; none of the constants overrides it.
	 */
	public Classes getClasses() {
		return DEFAULT_CLASSES;
	}

	public abstract Origins getOrigins();

	public abstract String getOdmMetadataVersion();

	public abstract String getStylesheet();

	public abstract String getDefineMetadataVersion();

	public abstract String getDefineSchemaResourcePath();

	public abstract boolean supportsMultipleStandards();

	/**
	 * Namespace prefixes and URIs for XML and XPath handling; the defaults are common to all
	 * versions, and implementers give only the ODM and def URIs and the ODM version.
	 */
	public interface Namespaces {
		default String xmlPrefix() {
			return "xml";
		}

		default String xmlURI() {
			return "http://www.w3.org/XML/1998/namespace";
		}

		default String armPrefix() {
			return "arm";
		}

		default String xsiURI() {
			return "http://www.w3.org/2001/XMLSchema-instance";
		}

		default String xlinkURI() {
			return "http://www.w3.org/1999/xlink";
		}

		default String defPrefix() {
			return "def";
		}

		default String odmPrefix() {
			return "odm";
		}

		default String xmlnsPrefix() {
			return "xmlns";
		}

		default String xlinkPrefix() {
			return "xlink";
		}

		default String xsiPrefix() {
			return "xsi";
		}

		default String valPrefix() {
			return "val";
		}

		default String valURI() {
			return "http://www.opencdisc.org/schema/validator";
		}

		default String ocePrefix() {
			return "oce";
		}

		default String oceURI() {
			return "http://oce.opencdisc.com";
		}

		default String nciodmPrefix() {
			return "nciodm";
		}

		default String nciodmURI() {
			return "http://ncicb.nci.nih.gov/xml/odm/EVS/CDISC";
		}

		default String armURI() {
			return "http://www.cdisc.org/ns/arm/v1.0";
		}

		/**
		 * Same value as getOdmMetadataVersion for V2 and V2_1, but "1.2" here against "1.2.1"
		 * there for V1.
		 */
		String odmVersion();

		String odmURI();

		/**
		 * parseVersion also uses this URI to guess the version when no DefineVersion attribute is
		 * present.
		 */
		String defURI();

		String xmlnsURI();

		/**
		 * Returns a new mutable map on each call, binding eight prefixes; the xlink and oce
		 * prefixes are left out.
		 */
		default Map<String, String> xpathNamespaces() {
			Map<String, String> namespaces = new HashMap<>();
			namespaces.put(this.xmlnsPrefix(), this.xmlnsURI());
			namespaces.put(this.xmlPrefix(), this.xmlURI());
			namespaces.put(this.odmPrefix(), this.odmURI());
			namespaces.put(this.defPrefix(), this.defURI());
			namespaces.put(this.xsiPrefix(), this.xsiURI());
			namespaces.put(this.armPrefix(), this.armURI());
			namespaces.put(this.nciodmPrefix(), this.nciodmURI());
			namespaces.put(this.valPrefix(), this.valURI());

			return namespaces;
		}
	}

	/**
	 * Version-specific spellings of the standard names a Define.xml can reference; for example V2
	 * uses "SDTM-IG" and V2_1 uses "SDTMIG".
	 */
	public interface Standards {
		/**
		 * The order fixes how translate pairs names between versions, so a new getter must be
		 * added at the same position for every version.
		 */
		Collection<Function<Standards, String>> STANDARD_NAME_GETTERS = Collections.unmodifiableList(Arrays.asList(
				Standards::sdtm,
				Standards::send,
				Standards::adam,
				Standards::sendAr,
				Standards::sendDart,
				Standards::sendGenetox,
				Standards::bimo
		));

		String sdtm();

		String send();

		String adam();

		String sendAr();

		String sendDart();

		String sendGenetox();

		/**
		 * BIMO has the same name in all versions, so translate leaves it unchanged.
		 */
		default String bimo() {
			return "BIMO";
		}

		/**
		 * Matches the exact, case-sensitive name against the keys built by standardToVersions.
		 */
		default boolean hasStandard(String standardName) {
			return this.standardToVersions().containsKey(standardName);
		}

		/**
		 * False when the standard is unknown; versions are compared as exact strings, so "3.2"
		 * does not match "3.2.0".
		 */
		default boolean hasStandardVersion(String standardName, String standardVersion) {
			Collection<String> versions = this.standardToVersions().get(standardName);

			return versions != null && versions.contains(standardVersion);
		}

		/**
		 * Builds a new map on each call; LinkedHashSet keeps the versions in ascending listing
		 * order.
		 */
		default Map<String, Collection<String>> standardToVersions() {
			Map<String, Collection<String>> standardVersions = new HashMap<>();
			standardVersions.put(this.sdtm(), new LinkedHashSet<>(Arrays.asList("3.1.1", "3.1.2", "3.1.3", "3.2", "3.3", "3.4")));
			standardVersions.put(this.send(), new LinkedHashSet<>(Arrays.asList("3.0", "3.1", "3.1.1")));
			standardVersions.put(this.adam(), new LinkedHashSet<>(Arrays.asList("1.0", "1.1", "1.2", "1.3")));

			// Names a version does not support are null, as in V1, and are skipped so the map has
			// no null key; V1 therefore lists only SDTM, SEND, ADaM and BIMO.
			if (this.sendAr() != null)
				standardVersions.put(this.sendAr(), Collections.singleton("1.0"));

			if (this.sendDart() != null)
				standardVersions.put(this.sendDart(), Collections.singleton("1.1"));

			if (this.sendGenetox() != null)
				standardVersions.put(this.sendGenetox(), Collections.singleton("1.0"));

			// Put last, so a version whose BIMO name equalled another standard's name would
			// overwrite that entry.
			standardVersions.put(this.bimo(), new LinkedHashSet<>(Arrays.asList("1.0", "2.0", "3.0")));

			return standardVersions;
		}

		/**
		 * Checks SDTM, ADaM, the four SEND variants and BIMO in that order; "OTHER" maps to
		 * NonCDISC and any other name to null.
		 */
		default StandardType getStandardType(String standardName) {
			if (StringUtils.equals(this.sdtm(), standardName))
				return StandardType.SDTM;

			if (StringUtils.equals(this.adam(), standardName))
				return StandardType.ADAM;

			if (StringUtils.equalsAny(standardName, this.send(), this.sendAr(), this.sendDart(), this.sendGenetox()))
				return StandardType.SEND;

			if (StringUtils.equals(this.bimo(), standardName))
				return StandardType.BIMO;

			if (StringUtils.equals("OTHER", standardName))
				return StandardType.NonCDISC;

			return null;
		}

		/**
		 * Example: V2 translating "SEND-IG-DART" to V2_1 finds the sendDart getter and returns
		 * "SENDIG-DART"; translating to V1 returns null, since V1 has no DART name.
		 */
		default String translate(String name, DefineMetadata to) {
			Objects.requireNonNull(to);
			return STANDARD_NAME_GETTERS.stream()
					.filter(s -> StringUtils.equals(name, s.apply(this)))
					.findFirst()
					.map(g -> g.apply(to.getStandards()))
					.orElse(name);
		}

		/**
		 * Resolves in declaration order, so a name shared by versions maps to the oldest of them.
		 */
		static DefineMetadata findDefineVersion(String standardName) {
			return Arrays.stream(DefineMetadata.values())
					.filter(v -> v.getStandards().hasStandard(standardName))
					.findFirst()
					.orElse(DefineMetadata.V2);
		}
	}

	/**
	 * Prefixes put at the front of generated OIDs for each kind of element; only the value-list
	 * prefix differs by version.
	 */
	public interface Prefixes {
		default String metaDataVersion() {
			return "MDV.";
		}

		default String leaf() {
			return "LF.";
		}

		default String codelist() {
			return "CL.";
		}

		default String whereClause() {
			return "WC.";
		}

		default String itemGroup() {
			return "IG.";
		}

		default String item() {
			return "IT.";
		}

		default String method() {
			return "MT.";
		}

		default String comment() {
			return "COM.";
		}

		default String analysisResult() {
			return "AR.";
		}

		default String resultDisplay() {
			return "RD.";
		}

		default String standard() {
			return "STD.";
		}

		/**
		 * "ValueList." for V1 and "VL." for V2 and V2_1.
		 */
		String valuelist();
	}

	/**
	 * Allowed dataset class names, written in upper case; the sets are rebuilt on each call so
	 * callers may change them.
	 */
	public interface Classes {
		String ADAM_OTHER = "ADAM OTHER";
		String BASIC_DATA_STRUCTURE = "BASIC DATA STRUCTURE";
		String INTEGRATED_BASIC_DATA_STRUCTURE = "INTEGRATED BASIC DATA STRUCTURE";
		String OCCURRENCE_DATA_STRUCTURE = "OCCURRENCE DATA STRUCTURE";
		String INTEGRATED_OCCURRENCE_DATA_STRUCTURE = "INTEGRATED OCCURRENCE DATA STRUCTURE";
		String SUBJECT_LEVEL_ANALYSIS_DATASET = "SUBJECT LEVEL ANALYSIS DATASET";
		String INTEGRATED_SUBJECT_LEVEL = "INTEGRATED SUBJECT LEVEL";
		String EVENTS = "EVENTS";
		String FINDINGS = "FINDINGS";
		String FINDINGS_ABOUT = "FINDINGS ABOUT";
		String INTERVENTIONS = "INTERVENTIONS";
		String RELATIONSHIP = "RELATIONSHIP";
		String SPECIAL_PURPOSE = "SPECIAL PURPOSE";
		String STUDY_REFERENCE = "STUDY REFERENCE";
		String TRIAL_DESIGN = "TRIAL DESIGN";

		default Set<String> adam() {
			return new HashSet<>(Arrays.asList(ADAM_OTHER, BASIC_DATA_STRUCTURE, INTEGRATED_BASIC_DATA_STRUCTURE, OCCURRENCE_DATA_STRUCTURE, INTEGRATED_OCCURRENCE_DATA_STRUCTURE, SUBJECT_LEVEL_ANALYSIS_DATASET, INTEGRATED_SUBJECT_LEVEL));
		}

		/**
		 * For ADaM version "1.0" the OCCURRENCE DATA STRUCTURE class is removed; any other
		 * version, including null, gets the full set of seven.
		 */
		default Set<String> adam(String version) {
			Set<String> classes = this.adam();

			if ("1.0".equals(version))
				classes.remove(OCCURRENCE_DATA_STRUCTURE);

			return classes;
		}

		default Set<String> sdtm() {
			return new HashSet<>(Arrays.asList(EVENTS, FINDINGS, FINDINGS_ABOUT, INTERVENTIONS, RELATIONSHIP, SPECIAL_PURPOSE, STUDY_REFERENCE, TRIAL_DESIGN));
		}

		/**
		 * Ignores version and returns the same eight classes for every SDTM version.
		 */
		default Set<String> sdtm(String version) {
			return this.sdtm();
		}
	}

	/**
	 * Allowed Origin values per standard family, and the rule for when an item's origin needs CRF
	 * page references.
	 */
	public interface Origins {
		String PREDECESSOR = "Predecessor";
		String CRF = "CRF";
		String DERIVED = "Derived";
		String ASSIGNED = "Assigned";
		String PROTOCOL = "Protocol";
		String EDT = "eDT";
		String COLLECTED = "Collected";
		String NOT_AVAILABLE = "Not Available";

		/**
		 * The sets returned by the implementations here are shared static or empty sets, not
		 * copies.
		 */
		Set<String> sdtm();

		Set<String> adam();

		Set<String> send();

		/**
		 * Item is read only through getOrigin and, for V2_1, getSource.
		 */
		boolean arePagesRequired(Item item);
	}

	/**
	 * Adds nothing, so every version uses the interface defaults.
	 */
	private static final class DefaultClasses implements Classes {
	}

	/**
	 * XML attribute names referenced when reading Define.xml elements.
	 */
	public static final class Attributes {
		public static final String ORIGIN = "Origin";
		public static final String NAME = "Name";
		public static final String OID = "OID";

		private Attributes() {
			// Prevent instantiation.
		}
	}

	/**
	 * Data type values as written in Define.xml; the partial forms use camel case.
	 */
	public static final class DataTypes {
		public static final String FLOAT = "float";
		public static final String INTEGER = "integer";
		public static final String TEXT = "text";
		public static final String DATE_TIME = "datetime";
		public static final String DATE = "date";
		public static final String TIME = "time";
		public static final String PARTIAL_DATE = "partialDate";
		public static final String PARTIAL_TIME = "partialTime";
		public static final String PARTIAL_DATE_TIME = "partialDatetime";

		private DataTypes() {
			// Prevent instantiation.
		}
	}

	public static final class Dictionaries {
		public static final String MEDDRA = "MedDRA";

		private Dictionaries() {
			// Prevent instantiation.
		}
	}

	public static final class Categories {
		public static final String FINDINGS = "FINDINGS";
		public static final String FINDINGS_ABOUT = "FINDINGS ABOUT";
		public static final String EVENTS = "EVENTS";
		public static final String INTERVENTIONS = "INTERVENTIONS";

		private Categories() {
			// Prevent instantiation.
		}
	}

	/**
	 * V1 uses ODM 1.2 for both the default and odm namespaces.
	 */
	private static class DefineV1Namespaces implements Namespaces {
		@Override
		public String odmVersion() {
			return "1.2";
		}

		@Override
		public String odmURI()
		{
			return "http://www.cdisc.org/ns/odm/v1.2";
		}

		@Override
		public String defURI() {
			return "http://www.cdisc.org/ns/def/v1.0";
		}

		@Override
		public String xmlnsURI() {
			return "http://www.cdisc.org/ns/odm/v1.2";
		}
	}

	/**
	 * Names are prefixed with "CDISC"; the three SEND sub-standards are null because V1 has none.
	 */
	private static class DefineV1Standards implements Standards {
		@Override
		public String sdtm() {
			return "CDISC SDTM";
		}

		@Override
		public String send() {
			return "CDISC SEND";
		}

		@Override
		public String adam() {
			return "CDISC ADaM";
		}

		@Override
		public String sendAr() {
			return null;
		}

		@Override
		public String sendDart() {
			return null;
		}

		@Override
		public String sendGenetox() {
			return null;
		}
	}

	private static class DefineV1Prefixes implements Prefixes {
		@Override
		public String valuelist() {
			return "ValueList.";
		}
	}

	/**
	 * V1 defines no fixed origin lists, so each getter returns an empty immutable set.
	 */
	private static class DefineV1Origins implements Origins {
		@Override
		public Set<String> sdtm() {
			return Collections.emptySet();
		}

		@Override
		public Set<String> adam() {
			return Collections.emptySet();
		}

		@Override
		public Set<String> send() {
			return Collections.emptySet();
		}

		@Override
		public boolean arePagesRequired(Item item) {
			// A null origin is treated as empty; the check is a lower-cased substring test, so
			// "CRF" and "eCRF Page 12" both require pages.
			String origin = StringUtils.lowerCase(StringUtils.defaultString(item.getOrigin()));

			return StringUtils.contains(origin, "crf");
		}
	}

	/**
	 * Same ODM 1.3 namespaces as V2_1; the two differ only in the def namespace URI.
	 */
	private static class DefineV2Namespaces implements Namespaces {
		@Override
		public String odmVersion() {
			return "1.3.2";
		}

		@Override
		public String odmURI() {
			return "http://www.cdisc.org/ns/odm/v1.3";
		}

		@Override
		public String defURI() {
			return "http://www.cdisc.org/ns/def/v2.0";
		}

		@Override
		public String xmlnsURI() {
			return "http://www.cdisc.org/ns/odm/v1.3";
		}

		@Override
		public String armURI() {
			return "http://www.cdisc.org/ns/arm/v1.0";
		}
	}

	/**
	 * Names use hyphenated "-IG" forms, including for the SEND sub-standards.
	 */
	private static class DefineV2Standards implements Standards {
		@Override
		public String sdtm() {
			return "SDTM-IG";
		}

		@Override
		public String send() {
			return "SEND-IG";
		}

		@Override
		public String adam() {
			return "ADaM-IG";
		}

		@Override
		public String sendAr() {
			return "SEND-IG-AR";
		}

		@Override
		public String sendDart() {
			return "SEND-IG-DART";
		}

		@Override
		public String sendGenetox() {
			return "SEND-IG-GENETOX";
		}
	}

	private static class DefineV2Prefixes implements Prefixes {
		@Override
		public String valuelist() {
			return "VL.";
		}
	}

	private static class DefineV2Origins implements Origins {
		/**
		 * SDTM and ADaM share this one set of six origin values.
		 */
		private static final Set<String> GENERAL_ORIGINS = new HashSet<>(Arrays.asList(CRF, DERIVED, ASSIGNED, PROTOCOL, EDT, PREDECESSOR));
		/**
		 * Written as upper-case literals, unlike the mixed-case constants in GENERAL_ORIGINS.
		 */
		private static final Set<String> SEND_ORIGINS = new HashSet<>(Arrays.asList("COLLECTED", "DERIVED", "OTHER", "NOT AVAILABLE"));

		@Override
		public Set<String> sdtm() {
			return GENERAL_ORIGINS;
		}

		@Override
		public Set<String> adam() {
			return GENERAL_ORIGINS;
		}

		@Override
		public Set<String> send() {
			return SEND_ORIGINS;
		}

		@Override
		public boolean arePagesRequired(Item item) {
			// Exact, case-sensitive match, so only the origin "CRF" requires pages here.
			return StringUtils.equals(CRF, item.getOrigin());
		}
	}

	private static class DefineV2_1Namespaces implements Namespaces {
		@Override
		public String odmVersion() {
			return "1.3.2";
		}

		@Override
		public String odmURI() {
			return "http://www.cdisc.org/ns/odm/v1.3";
		}

		@Override
		public String defURI() {
			return "http://www.cdisc.org/ns/def/v2.1";
		}

		@Override
		public String xmlnsURI() {
			return "http://www.cdisc.org/ns/odm/v1.3";
		}

		@Override
		public String armURI() {
			return "http://www.cdisc.org/ns/arm/v1.0";
		}
	}

	/**
	 * Names use the joined "IG" forms without a hyphen before IG.
	 */
	private static class DefineV2_1Standards implements Standards {
		@Override
		public String sdtm() {
			return "SDTMIG";
		}

		@Override
		public String send() {
			return "SENDIG";
		}

		@Override
		public String adam() {
			return "ADaMIG";
		}

		@Override
		public String sendAr() {
			return "SENDIG-AR";
		}

		@Override
		public String sendDart() {
			return "SENDIG-DART";
		}

		@Override
		public String sendGenetox() {
			return "SENDIG-GENETOX";
		}
	}

	private static class DefineV2_1Origins implements Origins {
		/**
		 * ADaM allows only Derived, Assigned and Predecessor, while SEND adds Not Available to the
		 * SDTM list.
		 */
		private static final Set<String> SDTM_ORIGINS = new HashSet<>(Arrays.asList(COLLECTED, DERIVED, ASSIGNED, PROTOCOL, PREDECESSOR));
		private static final Set<String> ADAM_ORIGINS = new HashSet<>(Arrays.asList(DERIVED, ASSIGNED, PREDECESSOR));
		private static final Set<String> SEND_ORIGINS = new HashSet<>(Arrays.asList(COLLECTED, DERIVED, ASSIGNED, PROTOCOL, PREDECESSOR, NOT_AVAILABLE));

		@Override
		public Set<String> sdtm() {
			return SDTM_ORIGINS;
		}

		@Override
		public Set<String> adam() {
			return ADAM_ORIGINS;
		}

		@Override
		public Set<String> send() {
			return SEND_ORIGINS;
		}

		@Override
		public boolean arePagesRequired(Item item) {
			// Pages are needed only for Collected items whose source is Investigator or Subject;
			// e.g. Collected with source Sponsor does not require them.
			return StringUtils.equals(COLLECTED, item.getOrigin()) && StringUtils.equalsAny(item.getSource(), "Investigator", "Subject");
		}
	}
}
