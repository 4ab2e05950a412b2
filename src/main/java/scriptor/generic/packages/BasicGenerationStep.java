/*
 * Describes one generation step, either a file template or a scenario, by names only. Instances
 * come from the two factories, which set the type constant that getKind also returns. A scenario
 * leaves category null and its parameter count at zero.
 */
package scriptor.generic.packages;

public class BasicGenerationStep implements BasicElement {
  
  public static final String FileTemplate = "FileTemplate";
  public static final String Scenario = "Scenario";

  private String type;
  private String aPackage;
  private String metaObject;
  private String category;
  private String name;
  private int parametersCount;

  /**
   * Private, so each instance comes from a factory with its type set.
   */
  private BasicGenerationStep() {
  }
  
  public static BasicGenerationStep createBasicFileTemplate(String aPackage, String metaObject, String category, String name, int parametersCount) {
    BasicGenerationStep fileTemplate = new BasicGenerationStep();
    
    fileTemplate.type = FileTemplate;
    fileTemplate.aPackage = aPackage;
    fileTemplate.metaObject = metaObject;
    fileTemplate.category = category;
    fileTemplate.name = name;
    fileTemplate.parametersCount = parametersCount;
    
    return fileTemplate;
  }
  
  public static BasicGenerationStep createBasicScenario(String aPackage, String metaObject, String name) {
    BasicGenerationStep scenario = new BasicGenerationStep();
    
    scenario.type = Scenario;
    scenario.aPackage = aPackage;
    scenario.metaObject = metaObject;
    scenario.name = name;
    
    return scenario;
  }

  public String getType() {
    return type;
  }

  public String getPackage() {
    return aPackage;
  }

  public String getMetaObject() {
    return metaObject;
  }

  public String getCategory() {
    return category;
  }

  public String getName() {
    return name;
  }

  public int getParametersCount() {
    return parametersCount;
  }

  public String getKind() {
    return type;
  }
  
  public void setCategory(String category) {
    this.category = category;
  }

}
