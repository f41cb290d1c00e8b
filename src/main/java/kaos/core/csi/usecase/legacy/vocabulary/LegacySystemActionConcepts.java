/*
 * Holds the ontology concept name for a legacy system action, formed by appending a fragment to a
 * base ontology address and passing the result through
 * OntologyLanguageTagSelector.selectLanguageForTag.
 */
package kaos.core.csi.usecase.legacy.vocabulary;

import kaos.ontology.util.OntologyLanguageTagSelector;

public final class LegacySystemActionConcepts {

		private static final String LegacySystemActionOwlURL
      = "http://ontology.ihmc.us/Usecase/LegacySystem/LegacySystemAction.owl#";
		public static String LegacySystemActionOwlURL()
		{
			return OntologyLanguageTagSelector.selectLanguageForTag(LegacySystemActionConcepts.LegacySystemActionOwlURL);
		}

		/**
		 * Computed once at class load; the accessor returns this cached value.
		 */
		public static final String LegacySystemAction= OntologyLanguageTagSelector.selectLanguageForTag(LegacySystemActionOwlURL + "LegacySystemAction");

		public static String LegacySystemAction()
		{
			return LegacySystemAction;
		}

}
