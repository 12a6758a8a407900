/*
 * Keeps a shuffled order of caricature indices in the default shared preferences as a
 * space-separated string, and lets callers move chosen indices to its front. pushIndices is the
 * only public entry point. It parses the requested indices, then loads the stored order, or
 * creates a random permutation of 1..max index when none exists. It writes the max index and,
 * unless the stored order already begins with the request, moves each requested index to the front
 * and saves the result. parseIndices and saveIndices convert between the string form and a
 * LinkedList of Integers.
 */
package vsin.app.caricature;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.LinkedList;

import common.vsin.log.Logger;

public final class CaricatureUtils {

  /**
   * Defaults to 13 when the key was never written; returns 0 if preferences are unavailable, which
   * makes the shuffle in pushIndices produce an empty list.
   */
  private static int getMaxIndex(Context context) {
    SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
    if (settings == null) {
      Logger.error("CaricatureAdUtils", "GetCaricatureListMaxIndex: settings = null");
      return 0;
    }

    return settings.getInt("caricature_list_max_index", 13);
  }

  /**
   * Splits on single spaces, so any token that is not an integer, such as an empty one from a
   * doubled space or an empty input string, makes the whole result null rather than a partial
   * list.
   */
  private static LinkedList parseIndices(String str) {
    if (str == null) {
      Logger.error("CaricatureAdUtils", "ConvertStringToLinkedList: sequence = null");
      return null;
    }

    String[] arr = str.split(" ");
    if (arr == null || arr.length == 0) {
      Logger.error("CaricatureAdUtils", "ConvertStringToLinkedList: arr == null || arr.length == 0");
      return null;
    }

    LinkedList res = new LinkedList();
    try {
      for (int i = 0; i < arr.length; i++) {
        res.add(Integer.valueOf(arr[i]));
      }
    } catch (Exception e) {
      Logger.error("CaricatureAdUtils", "ConvertStringToLinkedList: exception! shit");
      res = null;
    }

    return res;
  }

  private static void setMaxIndex(Context context, int maxIndex) {
    if (context == null) {
      Logger.error("CaricatureAdUtils", "SetCaricatureListMaxIndex: MyCurrentContext.context = null");
      return;
    }

    SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
    if (settings == null) {
      Logger.error("CaricatureAdUtils", "SetCaricatureListMaxIndex: settings = null");
      return;
    }
    SharedPreferences.Editor editor = settings.edit();
    if (editor == null) {
      Logger.error("CaricatureAdUtils", "SetCaricatureListMaxIndex: editor = null");
      return;
    }
    editor.putInt("caricature_list_max_index", maxIndex);
    editor.commit();
  }

  private static void setCurrentIndex(Context context, int index) {
    if (context == null) {
      Logger.error("CaricatureAdUtils", "SetCaricatureListIndex: MyCurrentContext.context = null");
      return;
    }

    SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
    if (settings == null) {
      Logger.error("CaricatureAdUtils", "SetCaricatureListIndex: settings = null");
      return;
    }
    SharedPreferences.Editor editor = settings.edit();
    if (editor == null) {
      Logger.error("CaricatureAdUtils", "SetCaricatureListIndex: editor = null");
      return;
    }
    editor.putInt("caricature_list_index", index);
    editor.commit();
  }

  public static void pushIndices(Context context, String sequence, boolean isForce) {

    LinkedList indicesList = parseIndices(sequence);
    if (indicesList == null) {
      Logger.error("CaricatureAdUtils", "PushIndices1: list = null");
      return;
    }

    if (indicesList == null || indicesList.size() == 0) {
      Logger.error("CaricatureAdUtils", "PushIndices2: indicesList == null || indicesList.size() == 0");
      return;
    }

    LinkedList lst = null;

    SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
    if (settings == null) {
      Logger.error("CaricatureAdUtils", "GetList: settings = null");
    } else {

      String sequenceString = settings.getString("caricature_indices_sequence", null);
      if (sequenceString != null) {
        lst = parseIndices(sequenceString);
      } else {

        // Generate a shuffled sequence of 1..max index
        LinkedList primaryList = new LinkedList();
        // Both loops read the same stored max, so every number is removed from primaryList exactly
        // once, giving a random permutation such as 1..13 shuffled.
        for (int i = 1; i <= getMaxIndex(context); i++) {
          primaryList.add(i);
        }

        LinkedList secondaryList = new LinkedList();

        for (int i = 1; i <= getMaxIndex(context); i++) {
          int index = (int) (Math.random() * primaryList.size());
          // Keeps the picked index inside the list before removal.
          if (index >= primaryList.size()) {
            index = primaryList.size() - 1;
          }
          int number = (Integer) primaryList.remove(index);
          secondaryList.addLast(number);
        }

        // The list is saved and read back, so the list used below comes from the stored string; if
        // the max index is 0, nothing is saved, lst stays null and the push ends.
        saveIndices(context, secondaryList);
        secondaryList.clear();

        // Parse result...
        sequenceString = settings.getString("caricature_indices_sequence", null);
        if (sequenceString == null) {
          Logger.error("CaricatureAdUtils", "GetList: sequence = null");
        } else {
          lst = parseIndices(sequenceString);
        }
      }
    }


    if (lst == null) {
      Logger.error("CaricatureAdUtils", "PushIndices2: list = null");
      return;
    }

    // The max index is written before the prefix check, so it changes even when the push is
    // skipped; with isForce it becomes one less than the number of requested indices.
    if (isForce) {
      setMaxIndex(context, indicesList.size() - 1);
    } else {
      setMaxIndex(context, 13);
    }

    // Skip when the stored sequence already starts with the given indices
    boolean shouldPush = true;
    // Example: stored "9 3 5" and request "9 3" match element by element, so nothing is pushed; a
    // request longer than the stored list is always pushed.
    if (lst.size() > 0 && indicesList.size() <= lst.size()) {
      shouldPush = false;
      for (int i = 0; i < indicesList.size(); i++) {
        if (!((Integer) indicesList.get(i)).equals(lst.get(i))) {
          shouldPush = true;
          break;
        }
      }
    }

    if (!shouldPush) {
      lst.clear();
      Logger.error("CaricatureAdUtils", "PushIndices2: not need to push indices");
      return;
    }

    try {
      // Walking the request backwards and adding each index to the front keeps the request's
      // order. Example: stored "5 2 9 1" with request "9 3": 3 goes first, giving "3 5 2 9 1";
      // then 9 is removed from its old place and put first, giving "9 3 5 2 1". The current index
      // is reset to 0 on each step.
      for (int j = indicesList.size() - 1; j >= 0; j--) {
        int idx = (Integer) indicesList.get(j);
        int k = 0;
        for (k = 0; k < lst.size(); k++) {
          if (idx == (Integer) lst.get(k)) {
            lst.remove(k);
            break;
          }
        }
        lst.addFirst(idx);
        setCurrentIndex(context, 0);
      }
    } catch (Exception e) {
      e.printStackTrace();
      Logger.error("CaricatureAdUtils", "PushIndices2: exception !");
    }

    saveIndices(context, lst);
    lst.clear();
  }

  /**
   * An empty or null list is not written, so any previously stored sequence stays in place.
   */
  private static void saveIndices(Context context, LinkedList list) {
    if (list == null || list.size() == 0) {
      Logger.error("CaricatureAdUtils", "SaveList: list = null || list.size() == 0");
      return;
    }

    // Create string from linked list...

    String sequence = null;

    if (list == null) {
      Logger.error("CaricatureAdUtils", "ConvertLinkedListToString: list = null");
    } else {
      sequence = "";
      int i = 0;
      // Joins the elements with single spaces, the format parseIndices expects.
      for (Object obj : list) {
        if (i > 0) {
          sequence += " ";
        }
        sequence += obj;
        i++;
      }
    }

    String res = sequence;

    if (res == null) {
      Logger.error("CaricatureAdUtils", "GenerateList: res = null");
      return;
    }

    if (context == null) {
      Logger.error("CaricatureAdUtils", "GenerateList: MyCurrentContext.context = null");
      return;
    }

    SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
    if (settings == null) {
      Logger.error("CaricatureAdUtils", "GenerateList: settings = null");
      return;
    }
    SharedPreferences.Editor editor = settings.edit();
    if (editor == null) {
      Logger.error("CaricatureAdUtils", "GenerateList: editor = null");
      return;
    }
    editor.putString("caricature_indices_sequence", res);
    editor.commit();
    String message = "list saved: " + res;
    Logger.debug("CaricatureAdUtils");
  }
}
