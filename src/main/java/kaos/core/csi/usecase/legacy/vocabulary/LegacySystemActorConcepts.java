/*
 * Holds the ontology concept name for a legacy system user, formed by appending a fragment to a
 * base ontology address and passing the result through
 * OntologyLanguageTagSelector.selectLanguageForTag.
 */
package kaos.core.csi.usecase.legacy.vocabulary;

import kaos.ontology.util.OntologyLanguageTagSelector;

public final class LegacySystemActorConcepts {

		private static final String LegacySystemActorOwlURL
      = "http://ontology.ihmc.us/Usecase/LegacySystem/LegacySystemActor.owl#";
		public static String LegacySystemActorOwlURL()
		{
			return OntologyLanguageTagSelector.selectLanguageForTag(LegacySystemActorConcepts.LegacySystemActorOwlURL);
		}

		/**
		 * Computed once at class load; the accessor returns this cached value.
		 */
		public static final String LegacySystemUser= OntologyLanguageTagSelector.selectLanguageForTag(LegacySystemActorOwlURL + "LegacySystemUser");

		public static String LegacySystemUser()
		{
			return LegacySystemUser;
		}

}
