package net.sollatro.define.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import net.sollatro.define.models.Item;
import net.sollatro.define.models.ItemGroup;
import net.sollatro.define.models.RangeCheck;
import net.sollatro.define.models.Study;
import net.sollatro.define.models.ValueList;
import net.sollatro.define.models.WhereClause;

import org.apache.commons.lang3.StringUtils;

/**
 * Provides utility methods for extracting and parsing key - or sequence - variables from dataset
 * definitions.
 */
@SuppressWarnings("PMD.GodClass")
public final class KeyVariableUtils {

	/**
	 * The name of the variable containing a qualifier name within a supplemental qualifier dataset.
	 */
	private static final String QNAM_VARIABLE = "QNAM";

	/**
	 * The name of the variable containing a qualifier value within a supplemental qualifier dataset.
	 */
	private static final String QVAL_VARIABLE = "QVAL";

	/**
	 * The comparator that indicates equivalence in a dataset definition.
	 */
	private static final String EQ_COMPARATOR = "EQ";

	/**
	 * Prevent external instantiation of this class.
	 */
	private KeyVariableUtils() {
	}

	/**
	 * Retrieves the list of key variables defined for the specified {@link ItemGroup} in the
	 * {@link Study} that defines it, and returns an {@linkplain List aligned list} of {@link Item}s.
	 *
	 * @param study
	 * 	The study
	 * @param itemGroup
	 * 	The dataset definition to retrieve key variables for
	 *
	 * @return The key variables.
	 */
	public static List<Item> getKeyVariableItems(final Study study, final ItemGroup itemGroup) {
		return getSortedKeyVariables(study, itemGroup)
			.map(KeyVariable::getItem)
			.collect(Collectors.toList());
	}

	/**
	 * Retrieves the list of key variables defined for the specified {@link ItemGroup} in the {@link Study} that
	 * defines it, and returns a comma-delimited string.
	 *
	 * @param study
	 * 	The study to get the key variables from.
	 * @param itemGroup
	 * 	The dataset definition to retrieve key variables for
	 *
	 * @return The key variables, as a string.
	 */
	public static String getKeyVariablesText(final Study study, final ItemGroup itemGroup) {
		final String keyVariablesText = getSortedKeyVariables(study, itemGroup)
			.map(KeyVariable::getVariableName)
			.collect(Collectors.joining(", "));

		// When there are no key variables, null is returned instead of an empty string.
		return StringUtils.defaultIfEmpty(keyVariablesText, null);
	}

	/**
	 * Retrieves a collection of key sequence variable OIDs from the specified comma-delimited string.
	 *
	 * @param keys
	 * 	The comma-delimited string to parse, which may be blank or {@code null}
	 *
	 * @return The corresponding key variable OIDs.
	 */
	public static List<String> parseKeyVariables(final String keys) {
		if (StringUtils.isBlank(keys)) {
			return Collections.emptyList();
		}

		// Pieces are trimmed, empty ones are dropped, and the rest are upper-cased. For example, "
		// usubjid, ,qnam.aeterm" gives [USUBJID, QNAM.AETERM]. The upper-casing is why
		// getKeyVariable can test for the "QNAM." prefix case-sensitively.
		return Arrays
			.stream(StringUtils.split(keys, ','))
			.map(StringUtils::trimToNull)
			.filter(Objects::nonNull)
			.map(StringUtils::upperCase)
			.collect(Collectors.toList());
	}

	/**
	 * Retrieves a collection of key sequence variable OIDs from the specified comma-delimited string, and returns the
	 * corresponding variable items.
	 *
	 * @param study
	 * 	The study
	 * @param itemGroup
	 * 	The dataset definition to retrieve key variables for
	 * @param keys
	 * 	The comma-delimited string to parse, which may be blank or {@code null}
	 *
	 * @return The corresponding key variables.
	 */
	public static List<Item> getKeyVariables(final Study study, final ItemGroup itemGroup, final String keys) {
		final List<String> keyVariablesOids = parseKeyVariables(keys);
		final List<Item> keyVariables = new ArrayList<>();

		// Output keeps the order of the key string. Keys that cannot be resolved are skipped
		// silently, so the result may be shorter than the key list.
		for (final String key : keyVariablesOids) {
			final Item keySequenceItem = getKeyVariable(study, itemGroup, key);
			if (keySequenceItem != null) {
				keyVariables.add(keySequenceItem);
			}
		}

		return keyVariables;
	}

	/**
	 * Retrieves the specified key variable, from either the dataset or supplemental qualifier, depending on the key
	 * value.
	 *
	 * @param study
	 * 	The study to get the supplemental qualifier from
	 * @param itemGroup
	 * 	The dataset definition to retrieve key variables for
	 * @param key
	 * 	The key variable specification
	 *
	 * @return The specified key variable, or {@code null}.
	 */
	@SuppressWarnings("PMD.NPathComplexity")
	private static Item getKeyVariable(final Study study, final ItemGroup itemGroup, final String key) {
		// Keys of the form "QNAM.<qualifier>" are resolved through the QVAL value list of the
		// supplemental dataset. Any other key is looked up by name in the dataset itself.
		if (key.startsWith("QNAM.")) {
			final String qualifier = StringUtils.removeStart(key, "QNAM.");

			// If the dataset is the supplemental qualifiers dataset, then it won't have a nested supplemental
			// qualifiers dataset
			if (itemGroup.isSuppqual()) {
				return null;
			}

			// Get the supplemental qualifiers dataset
			final ItemGroup suppIg = study.getItemGroup(itemGroup.getSuppName());
			if (suppIg == null) {
				return null;
			}

			// Get the QVAL variable
			final Item itemQVAL = suppIg.getItem(QVAL_VARIABLE);
			if (itemQVAL == null) {
				return null;
			}

			// Get the QVAL value list
			final ValueList valueList = study.getValueList(itemQVAL.getValueListOid());
			if (valueList == null) {
				return null;
			}

			// Find the qualifier-specific item
			for (final Item item : valueList.getItems()) {
				final WhereClause whereClause = study.getWhereClause(item.getWhereClauseOid());
				if (whereClause == null) {
					continue;
				}

				// Only support where a single range check
				final List<RangeCheck> rangeChecks = whereClause.getRangeChecks();
				if (rangeChecks.size() != 1) {
					continue;
				}
				final RangeCheck rangeCheck = rangeChecks.get(0);

				// Get the variable from which the range checks test
				final Item checkItem = study.getItemByOID(rangeCheck.getItemGroupOid() + "." + rangeCheck.getItemOid());
				if (checkItem == null) {
					continue;
				}

				// Must be QNAM
				if (!QNAM_VARIABLE.equals(checkItem.getName())) {
					continue;
				}

				// Must be EQ comparator
				if (!EQ_COMPARATOR.equals(rangeCheck.getComparator())) {
					continue;
				}

				// Check that comparing to just this one
				if (rangeCheck.getValues().size() != 1) {
					continue;
				}

				// Because the key was upper-cased during parsing, a qualifier value defined in
				// lower case never matches here.
				if (!qualifier.equals(rangeCheck.getValues().stream().findFirst().orElse(null))) {
					continue;
				}

				return item;
			}

			return null;
		}

		return itemGroup.getItem(key);
	}

	/**
	 * Retrieves an ordered {@link Stream} of key variables.
	 * <p>
	 * Ordering is determined by the following:
	 * <ul>
	 * <li>The key sequence number of the variable, as defined in the Define-XML file.</li>
	 * <li>Whether the variable is a supplemental qualifier or not (supplemental qualifiers are ordered last)</li>
	 * <li>The sequence number of the variable, as specified in the variable metadata.</li>.
	 * <li>The name of the variable.</li>
	 * </ul>
	 *
	 * @return The ordered {@link Stream} of {@link KeyVariable}s.
	 */
	private static Stream<KeyVariable> getSortedKeyVariables(final Study study, final ItemGroup itemGroup) {
		// Sorting is done here, not in the dataset and supplemental streams, so callers always
		// receive the combined ordering.
		return getKeyVariables(study, itemGroup).sorted(KeyVariable.COMPARATOR);
	}

	/**
	 * Retrieves an unordered {@link Stream} of key variables, comprised of both dataset- and supplemental qualifier-
	 * specific key variables.
	 *
	 * @return The unordered {@link Stream} of {@link KeyVariable}s.
	 */
	private static Stream<KeyVariable> getKeyVariables(final Study defineStudy, final ItemGroup itemGroup) {
		return Stream.concat(getDatasetKeyVariables(itemGroup), getSupplementalKeyVariables(defineStudy, itemGroup));
	}

	/**
	 * Retrieves an unordered {@link Stream} of dataset key variables.
	 *
	 * @return The unordered {@link Stream} of {@link KeyVariable}s.
	 */
	private static Stream<KeyVariable> getDatasetKeyVariables(final ItemGroup itemGroup) {
		// Only items with a key sequence become key variables. This guarantees that
		// KeyVariable.getSequence never unboxes null.
		return itemGroup
			.getItems()
			.stream()
			.filter(i -> i.getKeySequence() != null)
			.map(i -> new KeyVariable(i, i.getName(), false));
	}

	/**
	 * Retrieves an unordered {@link Stream} of supplemental qualifier key variables.
	 *
	 * @return The unordered {@link Stream} of {@link KeyVariable}s.
	 */
	private static Stream<KeyVariable> getSupplementalKeyVariables(
		final Study defineStudy,
		final ItemGroup itemGroup
	) {
		// Get the supplemental qualifier domain/dataset
		final String suppDatasetName = itemGroup.getSuppName();
		// A dataset whose name equals its own supplemental name is treated as having no
		// supplemental dataset, which stops it from reading itself as its own qualifiers.
		final ItemGroup suppItemGroup = StringUtils.equals(itemGroup.getName(), suppDatasetName)
			? null
			: defineStudy.getItemGroup(suppDatasetName);

		if (suppItemGroup == null) {
			return Stream.empty();
		}

		// Get the QVAL item
		final Item qval = suppItemGroup.getItem(QVAL_VARIABLE);
		if (qval == null) {
			return Stream.empty();
		}

		// Get the QVAL value list, where each item corresponds to a single qualifier name
		final ValueList valueList = qval.getValueListOid() == null
			? null
			: defineStudy.getValueList(qval.getValueListOid());

		if (valueList == null) {
			return Stream.empty();
		}

		return getKeyVariables(defineStudy, suppItemGroup, valueList);
	}

	/**
	 * Retrieves an unordered {@link Stream} of key sequence variables from the specified value list.
	 *
	 * @param suppItemGroup
	 * 	The QNAM item group
	 * @param valueList
	 * 	The {@link ValueList} to retrieve key variables from
	 *
	 * @return The unordered {@link Stream} of {@link KeyVariable}s.
	 */
	private static Stream<KeyVariable> getKeyVariables(
		final Study defineStudy,
		final ItemGroup suppItemGroup,
		final ValueList valueList
	) {
		// As in the string-key path, every value-list item is examined here, and items that do
		// not qualify are dropped.
		return valueList
			.getItems()
			.stream()
			.map(i -> getKeyVariable(defineStudy, suppItemGroup, i))
			.filter(Objects::nonNull);
	}

	/**
	 * Retrieves the specified key variable from the QNAM variable.
	 *
	 * @param defineStudy
	 * 	The study definition
	 * @param suppItemGroup
	 * 	The QNAM item group
	 * @param item
	 * 	A QVAL item from a supplemental qualifier dataset
	 *
	 * @return The key variable, or {@code null} if it cannot be resolved.
	 */
	@SuppressWarnings("PMD.NPathComplexity")
	private static KeyVariable getKeyVariable(
		final Study defineStudy,
		final ItemGroup suppItemGroup,
		final Item item
	) {
		final Integer keySequence = item.getKeySequence();
		final String whereClauseOid = item.getWhereClauseOid();
		// Items without a key sequence are rejected here, which keeps the unboxing in getSequence
		// safe for supplemental variables.
		if ((keySequence == null) || (whereClauseOid == null)) {
			return null;
		}

		final WhereClause whereClause = defineStudy.getWhereClause(whereClauseOid);
		// Only a single range check is accepted. Compound where clauses cannot be reduced to one
		// qualifier name.
		if ((whereClause == null) || (whereClause.getRangeChecks().size() != 1)) {
			return null;
		}

		final RangeCheck check = whereClause.getRangeCheck(0);
		if (!StringUtils.equals(check.getComparator(), EQ_COMPARATOR) || (check.getValues().size() != 1)) {
			return null;
		}

		// The range check's item OID is resolved within the supplemental dataset itself, not
		// through the study-wide OID lookup that the string-key path uses.
		final Item comparedItem = suppItemGroup.getItem(check.getItemOid());
		if ((comparedItem == null) || !StringUtils.equals(comparedItem.getName(), QNAM_VARIABLE)) {
			return null;
		}

		final String value = check.getValue();
		// The display name takes the form "QNAM.<value>", for example "QNAM.AESOSP", which matches
		// the key-string syntax accepted by parseKeyVariables.
		return new KeyVariable(item, QNAM_VARIABLE + "." + value, true);
	}

	/**
	 * Represents a single key variable.
	 */
	private static final class KeyVariable {

		/**
		 * Attempts to parse an integer from a string, if possible, and returns the number or {@code null}.
		 *
		 * @param variable
		 * 	The variable to get an integer from, if possible
		 *
		 * @return The integer parsed from the variable's order attribute
		 */
		private static Integer tryGetInteger(final KeyVariable variable) {
			// Blank or non-numeric order values yield null. The comparator places these after
			// numeric orders instead of failing.
			final String order = variable.getItem().getOrder();
			if (StringUtils.isBlank(order)) {
				return null;
			}

			// Try to parse the order attribute value, if possible
			try {
				return Integer.parseInt(order);
			}

			// Ignore; prefer to sort afterwards rather than cause an exception
			catch (final NumberFormatException exception) {
				return null;
			}
		}

		/**
		 * The comparator used to sort key variables.
		 */
		private static final Comparator<KeyVariable> COMPARATOR = Comparator.comparing(KeyVariable::getSequence)
			.thenComparing(KeyVariable::isSupplemental)
			.thenComparing(KeyVariable::tryGetInteger, Comparator.nullsLast(Comparator.naturalOrder()))
			.thenComparing(KeyVariable::getVariableName, Comparator.nullsLast(Comparator.naturalOrder()));

		/**
		 * The variable.
		 */
		private final Item item;

		/**
		 * The (potentially suffixed) variable name.
		 */
		private final String variableName;

		/**
		 * Indicates whether this key variable is supplemental or not.
		 */
		private final boolean isSupplemental;

		/**
		 * Creates a new {@link KeyVariable} instance.
		 *
		 * @param item
		 * 	The variable
		 * @param variableName
		 * 	The variable name, potentially qualified by QNAM for supplemental key variables
		 * @param isSupplemental
		 * 	Indicates that the variable is sourced from supplemental qualifiers.
		 */
		public KeyVariable(final Item item, final String variableName, final boolean isSupplemental) {
			this.item = item;
			this.variableName = variableName;
			this.isSupplemental = isSupplemental;
		}

		public Item getItem() {
			return item;
		}

		public String getVariableName() {
			return variableName;
		}

		public boolean isSupplemental() {
			return isSupplemental;
		}

		public int getSequence() {
			// This unboxes without a null check. Instances are only ever created for items that
			// have a key sequence.
			return item.getKeySequence();
		}
	}
}
