package scriptor.generic;

import com.mia.core.modules.licenses.ModuleLmConnectionListener;

/**
 * A feature to check out from the licence manager, with the listener told of its events.
 */
public class LicenseInfo {

  private final String featureName;

  private final ModuleLmConnectionListener listener;

  /**
   * @param featureName the feature to check out, null when none is needed
   * @param listener the listener told when the feature is obtained, released, refused or fails
   */
  public LicenseInfo(String featureName, ModuleLmConnectionListener listener) {
    this.featureName = featureName;
    this.listener = listener;
  }

  public String getFeatureName() {
    return featureName;
  }

  public ModuleLmConnectionListener getListener() {
    return listener;
  }
}
