package net.sollatro.define.parsers.xml.bodyparsers;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import net.sollatro.define.models.CodeList;
import net.sollatro.define.models.CodeListItem;
import net.sollatro.define.models.DefineMetadata;
import net.sollatro.define.models.Item;
import net.sollatro.define.models.ItemGroup;
import net.sollatro.define.models.RangeCheck;
import net.sollatro.define.models.Study;
import net.sollatro.define.models.ValueList;
import net.sollatro.define.models.WhereClause;
import net.sollatro.define.parsers.xml.XPathEvaluator;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.Node;

/**
 * Parses the body of a Define 1.0 or 2.0 XML document into a {@link Study}, with every OID
 * stripped of its Define prefix. The version-specific hooks are overridden for Define 2.1.
 */
public class DefineV2BodyParser {

	// The pages of a Define 1.0 origin follow "Page" or "Pages", as in "CRF Pages 2, 3".
	private static final Pattern ORIGIN_PAGES = Pattern.compile("\\bPages?\\s+(.+)$", Pattern.CASE_INSENSITIVE);

	protected final DefineMetadata metadata;
	protected final XPathEvaluator evaluator;
	protected final boolean forValidation;

	protected DefineV2BodyParser(DefineMetadata metadata, Document document, boolean forValidation) {
		this.metadata = metadata;
		this.evaluator = XPathEvaluator.newInstance(document, metadata);
		this.forValidation = forValidation;
	}

	/**
	 * Returns the parser for the document's Define version.
	 */
	public static DefineV2BodyParser newInstance(DefineMetadata metadata, Document document, boolean forValidation) {
		return metadata == DefineMetadata.V2_1
			? new DefineV2_1BodyParser(document, forValidation)
			: new DefineV2BodyParser(metadata, document, forValidation);
	}

	public Study parse() {
		Study study = new Study();
		Element metaDataVersion = evaluator.selectSingleElement("/ODM/odm:Study/odm:MetaDataVersion");
		parseStudyInfoVersionSpecific(study, metaDataVersion);
		parseStandardsVersionSpecific(study);

		if (metaDataVersion == null) {
			return study;
		}

		DefineMetadata.Prefixes prefixes = metadata.getPrefixes();
		for (Element leaf : metaDataVersion.elements("leaf")) {
			study.addDocument(new net.sollatro.define.models.Document()
				.setId(StringUtils.removeStart(leaf.attributeValue("ID"), prefixes.leaf()))
				.setTitle(leaf.elementText("title"))
				.setHref(leaf.attributeValue("href")));
		}

		for (Element codeListElement : metaDataVersion.elements("CodeList")) {
			study.addCodeList(parseCodeList(codeListElement));
		}

		for (Element whereClauseDef : metaDataVersion.elements("WhereClauseDef")) {
			study.addWhereClause(parseWhereClause(whereClauseDef));
		}

		Map<String, Element> itemDefs = new HashMap<>();
		for (Element itemDef : metaDataVersion.elements("ItemDef")) {
			itemDefs.put(itemDef.attributeValue("OID"), itemDef);
		}

		for (Element valueListDef : metaDataVersion.elements("ValueListDef")) {
			ValueList valueList = new ValueList()
				.setOid(StringUtils.removeStart(valueListDef.attributeValue("OID"), prefixes.valuelist()));
			for (Element itemRef : valueListDef.elements("ItemRef")) {
				valueList.getItems().add(parseItem(itemRef, itemDefs, true));
			}
			study.addValueList(valueList);
		}

		for (Element itemGroupDef : metaDataVersion.elements("ItemGroupDef")) {
			ItemGroup itemGroup = new ItemGroup()
				.setOid(StringUtils.removeStart(itemGroupDef.attributeValue("OID"), prefixes.itemGroup()))
				.setName(itemGroupDef.attributeValue("Name"));
			// Sorted by key sequence, so the keys are joined in that order.
			Map<Integer, String> keyMap = new TreeMap<>();
			for (Element itemRef : itemGroupDef.elements("ItemRef")) {
				Item item = parseItem(itemRef, itemDefs, false);
				if (item.getKeySequence() != null) {
					keyMap.put(item.getKeySequence(), item.getName());
				}
				itemGroup.addItem(item);
			}
			parseItemGroup(keyMap, itemGroup, itemGroupDef);
			study.addItemGroup(itemGroup);
		}

		return study;
	}

	private CodeList parseCodeList(Element codeListElement) {
		CodeList codeList = new CodeList()
			.setOid(StringUtils.removeStart(codeListElement.attributeValue("OID"), metadata.getPrefixes().codelist()))
			.setName(codeListElement.attributeValue("Name"));

		for (Element alias : codeListElement.elements("Alias")) {
			if ("nci:ExtCodeID".equals(alias.attributeValue("Context"))) {
				codeList.setNciCode(alias.attributeValue("Name"));
			}
		}

		// A code list holds either CodeListItems (with decodes) or EnumeratedItems, never both.
		for (Element term : codeListElement.elements()) {
			if (StringUtils.equalsAny(term.getName(), "CodeListItem", "EnumeratedItem")) {
				Node decode = evaluator.selectSingleNode(term, "odm:Decode/odm:TranslatedText");
				codeList.getItems().add(new CodeListItem()
					.setCodedValue(term.attributeValue("CodedValue"))
					.setDecodedValue(decode != null ? decode.getText() : null));
			}
		}

		parseCodeListVersionSpecific(codeList, codeListElement);
		return codeList;
	}

	private WhereClause parseWhereClause(Element whereClauseDef) {
		WhereClause whereClause = new WhereClause()
			.setOid(StringUtils.removeStart(whereClauseDef.attributeValue("OID"), metadata.getPrefixes().whereClause()));

		for (Element rangeCheckElement : whereClauseDef.elements("RangeCheck")) {
			String itemOid = StringUtils.removeStart(rangeCheckElement.attributeValue("ItemOID"), metadata.getPrefixes().item());
			RangeCheck rangeCheck = new RangeCheck().setComparator(rangeCheckElement.attributeValue("Comparator"));
			// IT.SUPPAE.QNAM names item QNAM of item group SUPPAE.
			if (StringUtils.contains(itemOid, '.')) {
				rangeCheck.setItemGroupOid(StringUtils.substringBefore(itemOid, "."));
				rangeCheck.setItemOid(StringUtils.substringAfter(itemOid, "."));
			} else {
				rangeCheck.setItemOid(itemOid);
			}
			for (Element checkValue : rangeCheckElement.elements("CheckValue")) {
				rangeCheck.getValues().add(checkValue.getText());
			}
			whereClause.getRangeChecks().add(rangeCheck);
		}

		return whereClause;
	}

	private Item parseItem(Element itemRef, Map<String, Element> itemDefs, boolean isValueLevel) {
		String itemOid = itemRef.attributeValue("ItemOID");
		Item item = new Item().setOid(StringUtils.removeStart(itemOid, metadata.getPrefixes().item()));
		Element itemDef = itemDefs.get(itemOid);
		// A reference to a missing ItemDef, which the schema check reports, leaves only the OID.
		if (itemDef != null) {
			populateItemAttributes(item, itemDef, isValueLevel);
		}
		addItemRefAttributesTo(item, itemRef, isValueLevel);
		return item;
	}

	protected void parseStudyInfoVersionSpecific(Study study, Element metaDataVersionElement) {
		if (metaDataVersionElement != null) {
			study.setDefineVersion(metaDataVersionElement.attributeValue("DefineVersion"));
			study.setStandardName(metaDataVersionElement.attributeValue("StandardName"));
			study.setStandardVersion(metaDataVersionElement.attributeValue("StandardVersion"));
		}
	}

	void parseStandardsVersionSpecific(Study study) {
		// Define 1.0 and 2.0 name their one standard on the MetaDataVersion.
	}

	void parseCodeListVersionSpecific(CodeList codeList, Element codeListElement) {
		// Nothing beyond the common attributes before Define 2.1.
	}

	void parseItemGroup(Map<Integer, String> keyMap, ItemGroup itemGroup, Element itemGroupDefElement) {
		Node description = evaluator.selectSingleNode(itemGroupDefElement, "odm:Description/odm:TranslatedText");
		// Define 1.0 has no Description element and gives the description as def:Label.
		itemGroup.setDescription(description != null ? description.getText() : itemGroupDefElement.attributeValue("Label"));
		itemGroup.setKeys(StringUtils.join(keyMap.values(), ','));
		itemGroup.setCategory(itemGroupDefElement.attributeValue("Class"));
	}

	void populateItemAttributes(Item item, Element itemDef, boolean isValueLevel) {
		item.setName(itemDef.attributeValue("Name"));

		Element codeListRef = itemDef.element("CodeListRef");
		if (codeListRef != null) {
			item.setCodeListOid(StringUtils.removeStart(codeListRef.attributeValue("CodeListOID"), metadata.getPrefixes().codelist()));
		}

		Element valueListRef = itemDef.element("ValueListRef");
		if (valueListRef != null) {
			item.setValueListOid(StringUtils.removeStart(valueListRef.attributeValue("ValueListOID"), metadata.getPrefixes().valuelist()));
		}

		Element origin = itemDef.element("Origin");
		if (origin != null) {
			item.setOrigin(origin.attributeValue("Type"));
			String pages = evaluator.selectElements(origin, "def:DocumentRef/def:PDFPageRef").stream()
				.map(pageRef -> pageRef.attributeValue("PageRefs"))
				.filter(Objects::nonNull)
				.collect(Collectors.joining(" "));
			item.setPages(StringUtils.defaultIfEmpty(pages, null));
		} else {
			// Define 1.0 gives the origin as an attribute of the ItemDef.
			item.setOrigin(itemDef.attributeValue("Origin"));
			Matcher pages = ORIGIN_PAGES.matcher(StringUtils.defaultString(item.getOrigin()));
			item.setPages(pages.find() ? StringUtils.trimToNull(pages.group(1)) : null);
		}
	}

	protected void addItemRefAttributesTo(final Item item, final Element itemRef, final boolean isValueLevel) {
		String keySequence = itemRef.attributeValue("KeySequence");
		item.setKeySequence(NumberUtils.isDigits(keySequence) ? Integer.valueOf(keySequence) : null);
		item.setOrder(itemRef.attributeValue("OrderNumber"));

		if (isValueLevel) {
			Element whereClauseRef = itemRef.element("WhereClauseRef");
			if (whereClauseRef != null) {
				item.setWhereClauseOid(StringUtils.removeStart(whereClauseRef.attributeValue("WhereClauseOID"), metadata.getPrefixes().whereClause()));
			}
		}
	}
}
