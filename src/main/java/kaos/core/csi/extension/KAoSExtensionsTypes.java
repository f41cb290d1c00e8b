/*
 * Names of the KAoS plug-in kinds; a manager's repository type string is one of these, such as
 * Classifiers.
 */
package kaos.core.csi.extension;

public class KAoSExtensionsTypes {

	/**
	 * Types of all plugins of KAoS
	 */
	public static final String CLASSIFIERS = "Classifiers";
	public static final String ENABLERS = "Enablers";
	public static final String ENFORCERS = "Enforcers";
	public static final String HISTORY_MONITORS = "HistoryMonitors";
	public static final String INSTANTIATORS = "Instantiators";
	
}
