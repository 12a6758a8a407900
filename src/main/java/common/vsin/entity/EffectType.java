/*
 * Kinds of effect template; Effect parcels these by ordinal, so their order matters.
 */
package common.vsin.entity;

public enum EffectType {
	TEMPLATE_FUNNY,
	TEMPLATE_CARICATURE,
}
