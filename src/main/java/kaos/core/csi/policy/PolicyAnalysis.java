package kaos.core.csi.policy;

/**
 * 
 * PolicyAnalysis
 * 
 * Marker interface for policy analysis.
 * 
 */

public interface PolicyAnalysis
{
}
