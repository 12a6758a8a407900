/*
 * Keeps effects sorted into seven fixed group lists, each holding named groups, alongside a
 * name-keyed cache of every effect placed in a group and a one-shot load-status broadcast. Groups
 * are registered with createGroup, which also records their creation order for the combined
 * ALL_GROUPS view. groupEffects then distributes a parsed template list into them, and
 * finishLoading re-adds each group's effects from the cache with featured ones first. Load
 * listeners are Handlers that receive at most one message with the current LoadStatus and are then
 * dropped. All state is static: stateLock guards the status, listLock the cache and groupLock the
 * reordering pass.
 */
package common.vsin.managers;

import android.os.Handler;
import android.os.Message;

import common.vsin.entity.Effect;
import common.vsin.entity.groups.EffectsGroup;
import common.vsin.entity.groups.EffectsGroupList;
import common.vsin.entity.groups.GroupType;
import common.vsin.status.LoadStatus;
import common.vsin.utils.xml.templates.TemplateListParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

public final class EffectGroupManager {

	private static final Object groupLock = new Object();
	private static final Object listLock  = new Object();
	private static final Object stateLock = new Object();

	/**
	 * Handlers waiting for a status; the list is emptied each time a status is broadcast.
	 */
	private static ArrayList loadListeners    = new ArrayList();
	private static ArrayList cachedEffects    = new ArrayList();
	private static LoadStatus loadState       = LoadStatus.START_LOAD;
	/**
	 * Set only by finishLoading, separately from loadState, which callers set through
	 * setLoadState.
	 */
	private static boolean loaded             = false;

	private static final EffectsGroupList caricatureGroup  = new EffectsGroupList("list_caricature");
	private static final EffectsGroupList newGroup  = new EffectsGroupList("list_new");
	private static final EffectsGroupList animalsGroup  = new EffectsGroupList("list_animals");
	private static final EffectsGroupList backgroundGroup  = new EffectsGroupList("list_background");
	private static final EffectsGroupList stylizedGroup  = new EffectsGroupList("list_stylized");
	private static final EffectsGroupList featuredGroup  = new EffectsGroupList("list_featured");
	private static final EffectsGroupList freeGroup  = new EffectsGroupList("list_free");

	// group names in the order they were created
	private static ArrayList groupOrder = new ArrayList(20);

	/**
	 * ALL_GROUPS sums size() of all seven lists; any other type reads one list, and a type that
	 * getGroupFor maps to no list yields 0.
	 */
	public static int getEffectsCount(final GroupType groupType) {
		int length = 0;
		if (groupType == GroupType.ALL_GROUPS)
			length = animalsGroup.size() +
					caricatureGroup.size() +
					featuredGroup.size() +
					freeGroup.size() +
					newGroup.size()+
					backgroundGroup.size()+
					stylizedGroup.size();
		else {
			EffectsGroupList list = getGroupFor(groupType);
			length = (list == null) ? 0 : list.size();
		}
		return length;
	}

	public static LoadStatus getLoadState() {
		synchronized (stateLock) {
			return loadState;
		}
	}

	public static Effect getEffect(final GroupType groupType, final String groupName, final int number) {
		Effect ret = null;
		EffectsGroupList list = getGroupFor(groupType);
		if (list != null) {
			EffectsGroup group = list.findGroup(groupName);
			if (group != null)
				ret = group.getEffectAt(number);
		}
		return ret;
	}

	public static EffectsGroup getGroupAt(final GroupType groupOf, final int index) {
		EffectsGroup group = null;
		// For ALL_GROUPS the index is a position in groupOrder, and the name there is looked up in
		// the lists in a fixed order (animals, background, stylized, caricature, featured, free,
		// new), where the first match is returned. If none matches, control falls through to
		// getGroupFor(ALL_GROUPS), which maps to no list, so null is returned.
		if(groupOf == GroupType.ALL_GROUPS)  {
			String groupName = null;
			if (index >= 0 && index < groupOrder.size())
				groupName = (String) groupOrder.get(index);
			if (groupName != null) {
				group = animalsGroup.findGroup(groupName);
				if(group != null) return group;
				group = backgroundGroup.findGroup(groupName);
				if(group != null) return group;
				group = stylizedGroup.findGroup(groupName);
				if(group != null) return group;
				group = caricatureGroup.findGroup(groupName);
				if(group != null) return group;
				group = featuredGroup.findGroup(groupName);
				if(group != null) return group;
				group = freeGroup.findGroup(groupName);
				if(group != null) return group;
				group = newGroup.findGroup(groupName);
				if(group != null) return group;
			}
		}

		// Other types index directly into their own list.
		EffectsGroupList list = getGroupFor(groupOf);
		group = (list == null) ? null : list.getGroup(index);
		return group;
	}

	public static EffectsGroup getGroup(final GroupType groupOf, final String groupName) {
		EffectsGroupList list = getGroupFor(groupOf);
		return (list == null) ? null : list.findGroup(groupName);
	}

	/**
	 * The name is appended to groupOrder only when the type has a list, and before the group is
	 * added, so ALL_GROUPS positions follow creation order across all lists; creating the same
	 * name twice appends it twice.
	 */
	public static EffectsGroup createGroup(final GroupType groupOf, final String name, final String displayName, final int iconResId) {
		EffectsGroup ret = null;
		EffectsGroupList list = getGroupFor(groupOf);
		if (list != null) {
			groupOrder.add(name);
			ret = list.addGroup(name, displayName, iconResId, groupOf);
		}
		return ret;
	}

	/**
	 * Lists are searched in GroupType declaration order and the first group with this name wins,
	 * so a name shared by two lists resolves to the earlier type.
	 */
	public static EffectsGroup findGroup(final String name) {
		EffectsGroup ret = null;
		GroupType[] values = GroupType.values();
		if (values != null)
			for (GroupType current : values) {
				EffectsGroupList list = getGroupFor(current);
				if (list == null) continue;
				ret = list.findGroup(name);
				if (ret != null) break;
			}
		
		return ret;
	}

	public static GroupType getGroupTypeAt(final int pos) {
		if(pos >= 0 && pos < groupOrder.size()) {
			EffectsGroup group = getGroupAt(GroupType.ALL_GROUPS , pos);
			// Falls back to ALL_GROUPS when the position is out of range, no group is found, or
			// the group has no type.
			if(group != null) return (group.type != null) ? group.type : GroupType.ALL_GROUPS;
		}
		return GroupType.ALL_GROUPS;
	}

	public static void addLoadListener(final Handler listener) {
		synchronized (stateLock) {
			loadListeners.add(listener);
			// A listener added after a status other than START_LOAD was set is answered at once;
			// because notifying clears the list, every registered listener, not only the new one,
			// gets that status and is removed.
			if (loadState != LoadStatus.START_LOAD)
				notifyLoadListeners(loadState);
		}
	}

	public static void removeLoadListener(final Handler listener) {
		synchronized (stateLock) {
			loadListeners.remove(listener);
		}
	}

	public static void setLoadState(final LoadStatus newLoadStatus) {
		synchronized (stateLock) {
			loadState = newLoadStatus;
			// START_LOAD is stored but not broadcast, so listeners registered then keep waiting
			// for the next status.
			if (newLoadStatus != LoadStatus.START_LOAD)
				notifyLoadListeners(newLoadStatus);
		}
	}

	private static void cacheEffect(final Effect effect) {
		synchronized (listLock) {
			// Effects are keyed by name: the first effect cached under a name stays, and later
			// ones with that name are ignored.
			for (Iterator iterator = cachedEffects.iterator(); iterator.hasNext();)
				if (((Effect) iterator.next()).name.equals(effect.name))
					return;

			cachedEffects.add(effect);
		}
	}

	public static void addEffectToGroup(final GroupType groupType, final String groupName, final Effect effect) {
		if (effect != null) {
			EffectsGroupList list = getGroupFor(groupType);
			if (list != null) {
				EffectsGroup group = list.findGroup(groupName);
				// The group must already exist via createGroup; otherwise the effect is neither
				// added nor cached. It is cached even when the group already contains it.
				if (group != null) {
					if (!group.containsEffect(effect))
						group.addEffect(effect);
					cacheEffect(effect);
				}
			}
		}
	}

	public static void groupEffects(final TemplateListParser listParser) {
		if (listParser != null) {
			// Sorting first makes each pass below add effects in the parser's sorted order.
			listParser.sortEffects();
			int j = listParser.size();
			int k;
			Effect effect;
			for (k = 0; k < j; k++) {
				effect = listParser.getEffect(k);
				// Featured effects go into "group_new" of NEW, "group_paid_animation" of FEATURED
				// and their own group of FREE_ALL.
				if ((effect != null) && (effect.isFeatured)) {
					addEffectToGroup(GroupType.NEW, "group_new", effect);
					addEffectToGroup(GroupType.FEATURED, "group_paid_animation", effect);
					addEffectToGroup(GroupType.FREE_ALL, effect.groupName, effect);
				}
			}

			// Every effect is then placed in its own FREE_ALL group; containsEffect keeps featured
			// ones from the first pass from being added twice.
			for (k = 0; k < j; k++) {
				effect = listParser.getEffect(k);
				if ((effect != null) && (effect != null)) {
					EffectsGroupList list = getGroupFor(GroupType.FREE_ALL);
					if (list != null) {
						EffectsGroup group = list.findGroup(effect.groupName);
						if (group != null) {
							if (!group.containsEffect(effect))
								group.addEffect(effect);
							cacheEffect(effect);
						}
					}
				}
			}

			// The three remaining passes match groupName exactly against "animals", "backgr" and
			// "stylized" and use the group of the same name in ANIMALS, BACKGROUND_EFFECTS and
			// STYLIZED.
			for (k = 0; k < j; k++) {
				effect = listParser.getEffect(k);
				if (effect != null)
	 				if (effect.groupName.compareTo("animals") == 0) {
						addEffectToGroup(GroupType.ANIMALS, "animals", effect);
					}
			}

			for (k = 0; k < j; k++) {
				effect = listParser.getEffect(k);
				if (effect != null)
					if (effect.groupName.compareTo("backgr") == 0) {
						addEffectToGroup(GroupType.BACKGROUND_EFFECTS, "backgr", effect);
					}
			}

			for (k = 0; k < j; k++) {
				effect = listParser.getEffect(k);
				if (effect != null)
	 				if (effect.groupName.compareTo("stylized") == 0) {
						addEffectToGroup(GroupType.STYLIZED, "stylized", effect);
					}
 			}
		}
	}

	/**
	 * Linear scan by name over effects cached through addEffectToGroup or groupEffects; a null or
	 * unknown name returns null.
	 */
	public static Effect findCachedEffect(final String name) {
		Effect ret = null;
		if (name != null)
			synchronized (listLock) {
				for (Iterator iterator = cachedEffects.iterator(); iterator.hasNext();) {
					Effect currentEffect = (Effect) iterator.next();
					if (!currentEffect.name.equals(name)) continue;
					ret = currentEffect;
					break;
				}
			}
		return ret;
	}

	/**
	 * Returns null for null and for any type without a case here, including ALL_GROUPS, which
	 * callers treat as having no list.
	 */
	private static EffectsGroupList getGroupFor(final GroupType groupOf) {
		EffectsGroupList ret = null;
		if (groupOf != null)
			switch (groupOf) {
				case NEW: ret = newGroup; break;
				case FEATURED: ret = featuredGroup; break;
				case CARICATURE: ret = caricatureGroup; break;
				case FREE_ALL: ret = freeGroup; break;
				case ANIMALS: ret = animalsGroup; break;
				case BACKGROUND_EFFECTS: ret = backgroundGroup; break;
				case STYLIZED: ret = stylizedGroup; break;
			}
		return ret;
	}

	public static void finishLoading() {
		synchronized (stateLock) {
			// The flag is raised before the reordering below runs, so isLoaded can report true
			// while groups are still being rebuilt.
			loaded = true;
		}
		GroupType[] groupTypes = GroupType.values();
		for (GroupType current: groupTypes) {
			EffectsGroupList list = getGroupFor(current);
			if (list != null)
				synchronized (groupLock) {
					int j = list.size();
					for (int k = 0; k < j; k++) {
						EffectsGroup effectsGroup = list.getGroup(k);
						if(effectsGroup != null) {
							// featured effects go first, the others follow
							ArrayList array = new ArrayList();
							// Names in effectNames are resolved through the cache, and names with
							// no cached effect are skipped. Featured effects are passed to
							// addEffect first, in name order.
							for (Iterator iterator = effectsGroup.effectNames.iterator(); iterator.hasNext();) {
								String effectName = (String)iterator.next();
								Effect currentEffect = findCachedEffect(effectName);
								if(currentEffect != null)
									if(currentEffect.isFeatured)
										effectsGroup.addEffect(currentEffect);
							}

							for (Iterator iterator = effectsGroup.effectNames.iterator(); iterator.hasNext();) {
								String effectName = (String)iterator.next();
								Effect currentEffect = findCachedEffect(effectName);
								if(currentEffect != null)
									if(!currentEffect.isFeatured)
										array.add(currentEffect);
							}

							// Non-featured effects are added after them, sorted by Effect's
							// natural ordering, except in CARICATURE groups, which keep
							// effectNames order.
							if (array.size() > 0) {
								if (effectsGroup.type != GroupType.CARICATURE)
									Collections.sort(array);
								for (Iterator iterator = array.iterator(); iterator.hasNext();) {
									Effect currentEffect = (Effect)iterator.next();
									if (currentEffect != null)
										effectsGroup.addEffect(currentEffect);
								}
								array.clear();
							}
						}

					}

				}
		}
	}

	private static void notifyLoadListeners(final LoadStatus status) {
		// Each non-null Handler gets its own Message whose obj is the status; the list is cleared
		// afterwards, so each listener hears one status at most.
		for (Iterator iterator = loadListeners.iterator(); iterator.hasNext();) {
			Handler handler = (Handler)iterator.next();
			if (handler != null) {
				Message msg = new Message();
				msg.obj = status;
				handler.sendMessage(msg);
			}
		}
		loadListeners.clear();
	}

	public static boolean isLoaded() {
		synchronized (stateLock) {
			return loaded;
		}
	}
}
