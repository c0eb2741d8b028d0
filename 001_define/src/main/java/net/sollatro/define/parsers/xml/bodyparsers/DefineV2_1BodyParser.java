/*
 * Copies Define 2.1 attributes and elements from dom4j elements into the study, code list,
 * standard, dataset and variable models, by overriding hook methods of the shared version 2 body
 * parser. Reference attributes such as CommentOID and StandardOID go through
 * StringUtils.removeStart with this version's prefixes, so the models hold OIDs without prefixes.
 * The two variable hooks call the parent first and then add 2.1-only values.
 */
package net.sollatro.define.parsers.xml.bodyparsers;

import java.util.List;
import java.util.Map;

import net.sollatro.define.models.CodeList;
import net.sollatro.define.models.DefineMetadata;
import net.sollatro.define.models.Item;
import net.sollatro.define.models.ItemGroup;
import net.sollatro.define.models.Standard;
import net.sollatro.define.models.Study;

import org.apache.commons.lang3.StringUtils;
import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.Node;

/**
 * Parses the body of a Define 2.1 XML document.
 */
class DefineV2_1BodyParser
	extends DefineV2BodyParser {

	DefineV2_1BodyParser(Document document, boolean forValidation) {
		// Passes the 2.1 metadata constant up to the shared parser, which the
		// metadata.getPrefixes() calls below rely on when stripping prefixes.
		super(DefineMetadata.V2_1, document, forValidation);
	}

	@Override
	protected void parseStudyInfoVersionSpecific(Study study, Element metaDataVersionElement) {
		// Only the MetaDataVersion element is null-checked; when it is missing, the define version
		// and comment OID of the study are left as they were.
		if (metaDataVersionElement != null) {
			// DefineVersion attribute
			study.setDefineVersion(metaDataVersionElement.attributeValue("DefineVersion"));

			// CommentOID attribute (optional)
			String comment = metaDataVersionElement.attributeValue("CommentOID");
			// removeStart drops the prefix only when the value starts with it, so a CommentOID
			// without the prefix is stored unchanged and a missing attribute stays null.
			study.setCommentOid(StringUtils.removeStart(comment, metadata.getPrefixes().comment()));
		}
	}

	@Override
	void parseCodeListVersionSpecific(CodeList codeList, Element codeListElement) {
		// CommentOID attribute (optional)
		String comment = codeListElement.attributeValue("CommentOID");
		codeList.setCommentOid(StringUtils.removeStart(comment, metadata.getPrefixes().comment()));

		// IsNonStandard attribute (optional)
		String isNonStandard = codeListElement.attributeValue("IsNonStandard");
		codeList.setNonStandard(isNonStandard);

		// StandardOID attribute (optional)
		String standard = codeListElement.attributeValue("StandardOID");
		codeList.setStandardOid(StringUtils.removeStart(standard, metadata.getPrefixes().standard()));
	}

	@Override
	void parseStandardsVersionSpecific(Study study) {
		// Get the Standards element
		Element standardsElement = evaluator.selectSingleElement("/ODM/odm:Study/odm:MetaDataVersion/def:Standards");

		// Process only if this element is present
		if (standardsElement != null) {

			List<Element> standardElements = standardsElement.elements("Standard");
			for (Element standardElement : standardElements) {
				String oid = standardElement.attributeValue("OID");
				Standard standard = new Standard().setOid(StringUtils.removeStart(oid, metadata.getPrefixes().standard()));
				standard.setName(standardElement.attributeValue("Name"));
				standard.setType(standardElement.attributeValue("Type"));
				standard.setVersion(standardElement.attributeValue("Version"));
				standard.setStatus(standardElement.attributeValue("Status"));
				standard.setPublishingSet(standardElement.attributeValue("PublishingSet"));

				String comment = standardElement.attributeValue("CommentOID");
				standard.setCommentOid(StringUtils.removeStart(comment, metadata.getPrefixes().comment()));

				// Standards are keyed by the OID with its prefix removed, which matches the
				// stripped StandardOID values stored on code lists and datasets.
				study.setStandard(standard.getOid(), standard);
			}
		}
	}

	@Override
	void parseItemGroup(Map<Integer, String> keyMap, ItemGroup itemGroup, Element itemGroupDefElement) {
		// CommentOID (optional)
		String comment = itemGroupDefElement.attributeValue("CommentOID");
		itemGroup.setCommentOid(StringUtils.removeStart(comment, metadata.getPrefixes().comment()));

		// Description/TranslatedText element
		Node description = evaluator.selectSingleNode(itemGroupDefElement, "odm:Description/odm:TranslatedText");
		// A missing Description or TranslatedText leaves the description null rather than empty.
		itemGroup.setDescription(description != null ? description.getText() : null);

		// Key variables
		itemGroup.setKeys(StringUtils.join(keyMap.values(), ','));

		// HasNoData attribute (optional)
		String hasNoData = itemGroupDefElement.attributeValue("HasNoData");
		itemGroup.setHasNoData(hasNoData);

		// IsNonStandard attribute (optional)
		String nonStandard = itemGroupDefElement.attributeValue("IsNonStandard");
		itemGroup.setNonStandard(nonStandard);

		// StandardOID attribute (optional)
		String standard = itemGroupDefElement.attributeValue("StandardOID");
		itemGroup.setStandardOid(StringUtils.removeStart(standard, metadata.getPrefixes().standard()));

		// Class element (optional)
		Element classElement = itemGroupDefElement.element("Class");
		if (classElement != null) {
			itemGroup.setCategory(classElement.attributeValue("Name"));

			List<Element> subClassElements = classElement.elements("SubClass");

			// SubClass names are appended to the list that getSubcategories returns, so that list
			// must be mutable, and any entries already in it are kept.
			List<String> subCategories = itemGroup.getSubcategories();
			for (Element subClassElement : subClassElements) {
				subCategories.add(subClassElement.attributeValue("Name"));
			}
		}
	}

	@Override
	void populateItemAttributes(Item item, Element itemDef, boolean isValueLevel) {
		// The parent runs first, so a source set from Origin here takes precedence over any value
		// the parent set.
		super.populateItemAttributes(item, itemDef, isValueLevel);

		// Origin element (optional)
		Element origin = itemDef.element("Origin");
		// dom4j element returns only the first Origin child, so any further Origin elements are
		// ignored.
		if (origin != null) {
			item.setSource(origin.attributeValue("Source"));
		}
	}

	@Override
	protected void addItemRefAttributesTo(final Item item, final Element itemRef, final boolean isValueLevel) {
		// The parent fills the common ItemRef attributes first, and the 2.1 flags are then added
		// on top as raw attribute strings.
		super.addItemRefAttributesTo(item, itemRef, isValueLevel);

		// HasNoData attribute (optional)
		String hasNoData = itemRef.attributeValue("HasNoData");
		item.setHasNoData(hasNoData);

		// IsNonStandard attribute (optional)
		String nonStandard = itemRef.attributeValue("IsNonStandard");
		item.setNonStandard(nonStandard);
	}

}
