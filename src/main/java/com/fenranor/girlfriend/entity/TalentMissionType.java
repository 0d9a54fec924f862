/*
 * Names each kind of talent mission, from kills and item delivery to activities shared with the
 * partner.
 */
package com.fenranor.girlfriend.entity;

public enum TalentMissionType {
    KILL_ENTITY,
    BRING_ITEM,
    TRAVEL_WITH_PARTNER,
    SURVIVE_NIGHTS_NEAR_PARTNER,
    SLEEP_NEAR_PARTNER,
    ENTER_DIMENSION_WITH_PARTNER
}
