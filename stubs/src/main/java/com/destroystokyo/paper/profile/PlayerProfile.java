// Stand-in for Paper's com.destroystokyo.paper.profile.PlayerProfile.
package com.destroystokyo.paper.profile;

import java.util.Collection;

/**
 * Paper's interface declares many more methods; only setProperties is declared here.
 */
public interface PlayerProfile {
    void setProperties(Collection<ProfileProperty> properties);
}
