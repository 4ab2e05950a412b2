package scriptor.generic;

import com.mia.core.util.XMLEncoder;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.TreeSet;

import scriptor.AbstractScriptor;

/**
 * The stores of the engine's settings: the user properties and the environment properties, kept
 * in files under the user's data folder, and the command-line properties, taken from the JVM's
 * system properties and never saved. A key given on the command line overrides the stored value.
 */
public abstract class ScriptorAbstractProperties {

  /**
   * The file, in the user data folder, that keeps the user properties.
   */
  private static final String USER_PROPERTIES_FILE = "user.properties";

  /**
   * The file, in the user data folder, that keeps the environment properties.
   */
  private static final String ENVIRONMENT_PROPERTIES_FILE = "environment.properties";

  /**
   * Separates the values of a list kept under one key; it occurs neither in a path nor in a
   * metamodel name.
   */
  private static final String LIST_SEPARATOR = "\n";

  private final Scriptor scriptor;

  private final Properties userProperties = new Properties();

  private final Properties environmentProperties = new Properties();

  private final Properties renamedProperties = new Properties();

  private final Properties commandLineProperties = new Properties();

  /**
   * Builds the stores. The files are read by {@link #load()} once the subclass has registered its
   * renamed keys.
   */
  protected ScriptorAbstractProperties(Scriptor scriptor) {
    this.scriptor = scriptor;
    commandLineProperties.putAll(System.getProperties());
  }

  public Scriptor getScriptor() {
    return scriptor;
  }

  /**
   * Reads the user and environment property files, if any. A value found under an old key (see
   * {@link #getRenamedProperties()}) moves to its new key unless the new key has a value.
   */
  public void load() {
    load(userProperties, getUserPropertiesFile());
    load(environmentProperties, getEnvironmentPropertiesFile());
  }

  private void load(Properties properties, File file) {
    if (file.isFile()) {
      try {
        InputStream in = new FileInputStream(file);
        try {
          properties.load(in);
        } finally {
          in.close();
        }
      } catch (IOException e) {
        System.err.println("Unable to read the properties in " + file + " :\n" + e);
      }
    }
    for (String oldKey : new TreeSet<String>(renamedProperties.stringPropertyNames())) {
      String value = properties.getProperty(oldKey);
      if (value != null) {
        properties.remove(oldKey);
        String newKey = renamedProperties.getProperty(oldKey);
        if (properties.getProperty(newKey) == null) {
          properties.setProperty(newKey, value);
        }
      }
    }
  }

  private File getUserPropertiesFile() {
    return new File(getDirectories().getMiaGenerationUserData(), USER_PROPERTIES_FILE);
  }

  private File getEnvironmentPropertiesFile() {
    return new File(getDirectories().getMiaGenerationUserData(), ENVIRONMENT_PROPERTIES_FILE);
  }

  /**
   * @return the user's saved preferences
   */
  protected Properties getUserProperties() {
    return userProperties;
  }

  /**
   * @return the table from each old key to the key that replaces it
   */
  protected Properties getRenamedProperties() {
    return renamedProperties;
  }

  /**
   * @return the options given on the command line, which are not saved
   */
  protected Properties getCommandLineProperties() {
    return commandLineProperties;
  }

  protected Scriptor.Directories getDirectories() {
    return getScriptor().getDirectories();
  }

  /**
   * @return the release of the engine
   */
  public String getScriptorRelease() {
    return AbstractScriptor.getRelease();
  }

  protected String getEnvironmentPropertyValue(String key, String defaultValue) {
    return getPropertyValue(environmentProperties, key, defaultValue);
  }

  protected List<String> getEnvironmentPropertyValues(String key) {
    return getPropertyValues(environmentProperties, key);
  }

  protected void setEnvironmentPropertyValue(String key, String value) {
    setPropertyValue(environmentProperties, key, value);
  }

  protected void setEnvironmentPropertyValues(String key, List<String> values) {
    setPropertyValues(environmentProperties, key, values);
  }

  /**
   * @return the value of the key given on the command line, else its value in the store, else
   *         the default
   */
  protected String getPropertyValue(Properties properties, String key, String defaultValue) {
    String value = commandLineProperties.getProperty(key);
    if (value == null) {
      value = properties.getProperty(key);
    }
    return value == null ? defaultValue : value;
  }

  protected boolean getPropertyValue(Properties properties, String key, boolean defaultValue) {
    String value = getPropertyValue(properties, key, null);
    return value == null ? defaultValue : Boolean.parseBoolean(value.trim());
  }

  /**
   * Stores the value; a null value removes the key.
   */
  protected void setPropertyValue(Properties properties, String key, String value) {
    if (value == null) {
      properties.remove(key);
    } else {
      properties.setProperty(key, value);
    }
  }

  protected void setPropertyValue(Properties properties, String key, boolean value) {
    properties.setProperty(key, String.valueOf(value));
  }

  /**
   * @return the stored text decoded, the default being given encoded like a stored value
   */
  protected String getEncodedPropertyValue(Properties properties, String key, String encodedDefaultValue) {
    return XMLEncoder.decodeMIAAttribute(getPropertyValue(properties, key, encodedDefaultValue));
  }

  /**
   * @return the list kept under the key, empty when there is none
   */
  protected List<String> getPropertyValues(Properties properties, String key) {
    String value = getPropertyValue(properties, key, "");
    List<String> values = new ArrayList<String>();
    if (value.length() > 0) {
      values.addAll(Arrays.asList(value.split(LIST_SEPARATOR)));
    }
    return values;
  }

  /**
   * Keeps the whole list under the one key.
   */
  protected void setPropertyValues(Properties properties, String key, List<String> values) {
    setPropertyValue(properties, key, String.join(LIST_SEPARATOR, values));
  }
}
