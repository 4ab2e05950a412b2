package com.mia.openapi.gen;

import java.util.Collection;
import java.util.List;
import java.util.Set;

/**
 * The generic context that will act as a Map, and some specific
 * methods for the management services that the generation context
 * should give for information.
 * 
 * 
 */
public interface Context {
	
	 /**
      * Find all instances of the specified meta object name
      * @param name a meta_object_name
      */
     List allInstances(String name);
	
	/**
	 * Find all instances of the specified meta object name
	 * @param name a meta_object_qname
	 */
    @Deprecated
	List allSubInstances(String name);
    
    /**
     * Cancel the generation
     */
    void cancelGeneration();
    
    /**
     *  Get the value of the specified <code>key</code>
     */
    Object getValue(String key);
    /**
     *  Get the string value of the specified <code>key</code>
     */
    String getString(String key);
    /**
     *  Get the string value of the specified <code>key</code>
     */
    String get(String key);
    
    /**
     * Sets the data of a specified key.
     * 
     * @param key
     *            in the context.
     * @param value
     *            the object that should be associated with to the key
     */
    void setValue(String key, Object value);
    /**
     * Sets the data of a specified key.
     * 
     * @param key the key to set the data under
     * @param data the string value to put in the context
     */
    void setString(String key, String data);
    /**
     * Sets the data of a specified key.
     * 
     * @param key the key to set the data under
     * @param data the string value to put in the context
     */
    void set(String key, String data);
    /**
     * Removes the key value pair for a given key.
     * @param key the key who's value should be removed
     */
    void remove(String key);
    
    /**
     * Empties the context
     */
    void clear();
    
    /**
     * Returns set view of the keys contained in this context.
     */
    Set keySet();
    /**
     * Returns all values included in this context.
     */
    Collection values();
    /**
     * Returns the size of the contexts map.
     */
    int size();
    
    
    /**
     * Returns the absolute path to the user directory
     * used for last generation.
     * @return     
     *  "~/.mia/"+projectName+"/gen/"
     */
    String getMIAGenerationUserDirectory();

    /**
     * Returns the absolute path to the user MIA directory.
     * @return     
     * "~/.mia/"
     */
    String getMIADirectory();
    /**
     * Returns the absolute path to the generation directory
     */
    String getGenerationDirectory();
    /**
     * Returns the project name
     */
    String getProjectName();
    /**
     * Returns the model format (ecore or xml)
     */
    String getModelFormat();
    
    /**
     * Returns the path to the main model, whatever its format.
     */
    String getModelFilePath();

    /**
     * Returns the name of the metamodel of the model
     * (lowercase, what is written in the meta.xml file,
     * generally only "ecore" or "uml")
     * 	
     */
    String getMetaModelName();
    
    /**
     * Returns the absolute path to the directory of the metamodel of the model
     * "MIA directory/metamodels/<modelformat>/"
     * 	
     */
    String getMetaModelDirectory();
    
    /**
     * Returns true if the generation is in silent mode
     */
    boolean isSilentMode();
    
    /**
     * Returns true if this is a Principal/Expert generation
     */
    boolean isArchitectEdition();
    
    /**
     * Returns the MIA version used for this generation
     */
    String getMIAVersion();

}
