package kaos.xmlschema.repository;

import java.util.List;
import java.util.Vector;

import javax.agent.service.directory.DirectoryFailure;

import org.relaxng.datatype.DatatypeException;

/**
 * An interface specifying the API for a store of the representations of
 * {@link org.relaxng.datatype.Datatype}s specified in XML Schema format and used
 * in a KAoS deployment.
 *
 */public interface XMLRepository {
    
/**
 * Bulk add all of the schema provided to repository
 */   
public void putMultipleSchema(java.util.List schemaList)throws DirectoryFailure;

/**
 * Returns all of the schemas in the repository
 */
public List getAllSchema()throws DirectoryFailure;
/**
 * Adds the named {@link org.relaxng.datatype.Datatype} with the given
 * XML Schema representation to the repository
 */
public void putSchema(String dataName, String dataSchema)
    throws DirectoryFailure;
/**
 * Returns the XML Schema representation for the named
 * {@link org.relaxng.datatype.Datatype}
 */
public Vector getSchema(String dataName)
        throws DirectoryFailure, org.relaxng.datatype.DatatypeException;
/**
 * Removes the {@link org.relaxng.datatype.Datatype} with the given name
 */
public void removeSchema(String dataName)
        throws DirectoryFailure, org.relaxng.datatype.DatatypeException;

/**
 * Method for KA to load XML schema from a text file directly
 * @param fileName the name of the file that records XML schema
 */
public void loadSchema(String fileName)
        throws DirectoryFailure, DatatypeException;
 
 }
