/*
 * Collects the Effects named in two name arrays, sorts them, and adds each one to the FEATURED
 * group under "group_paid_animation". Names that have no cached effect are dropped, as are names
 * already collected and premium effects.
 */
package common.vsin.utils.xml.grouping;

import common.vsin.entity.Effect;
import common.vsin.entity.groups.GroupType;
import common.vsin.managers.EffectGroupManager;

import java.util.ArrayList;
import java.util.Collections;

public final class EffectGroupMerger
{
    /**
     * Returns how many effects were added. featuredNames are collected first, so the first effect
     * seen for a name is the one kept.
     */
    public static int mergeGroups(final String[] featuredNames, final String[] newNames)
    {
    	final ArrayList list = new ArrayList();
        int counter=0;
        addUniqueEffects(list, featuredNames);
        addUniqueEffects(list, newNames);
        // The order comes from Effect's own compareTo.
        Collections.sort(list);
        for (Object item : list) {
            final Effect effect = (Effect)item; 
                    if(effect!=null) {
                        EffectGroupManager.addEffectToGroup(GroupType.FEATURED, "group_paid_animation", effect);
                        ++counter;
                    }
        }
        list.clear();
        return counter;
    }

    /**
     * Each name is normalized before the cache lookup. Two spellings that normalize to the same
     * name therefore find the same effect and are de-duplicated.
     */
    private static void addUniqueEffects(final ArrayList list, final String[] group)
    {
        if (list !=null && group!=null && 0!=group.length) {
	        for (String effect : group) {
	            effect=Effect.normalizeName(effect);
	            final Effect newEffect=EffectGroupManager.findCachedEffect(effect);
	            if(newEffect!=null){
	                boolean inArraylist=false;
	                if(list!=null && newEffect!=null){
	                    // effects count as equal when their names match
	                    for (Object listed : list) {
	                        final Effect listedEffect = (Effect)listed;
	                        if(listedEffect!=null && listedEffect.name.equals(newEffect.name)){
	                            inArraylist=true;
	                            break;
	                        }
	                    }
	                }
	                // Premium effects, which TemplateListParser marks from the "animated" tag, are
	                // never added.
	                if(!inArraylist && !newEffect.premium)
	                     list.add(newEffect);
	            }
	        }
        }
    }
}
