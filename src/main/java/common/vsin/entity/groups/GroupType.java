/*
 * Categories an EffectsGroup can belong to; new groups default to FREE_ALL.
 */
package common.vsin.entity.groups;

public enum GroupType {
    CARICATURE,
    NEW,
    ANIMALS,
    FEATURED,
    FREE_ALL,
    ALL_GROUPS,
    BACKGROUND_EFFECTS,
    STYLIZED,
}
