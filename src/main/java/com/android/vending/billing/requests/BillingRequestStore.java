/*
 * Keeps billing request records for purchase items in an XML file in the app's private storage,
 * and offers lookup, mark-started, mark-opened and expiry operations over it. Every operation
 * reads the whole file through getRecordsList into a fresh list, changes that list in memory, and
 * writes it all back through saveList, which replaces the file. File access in both helpers is
 * serialized on a shared lock object. setStartedOrOpened is also synchronized on the class, so two
 * of its read-modify-write cycles cannot interleave. A missing, unreadable or empty file comes
 * back as a null list, which callers treat as having no records.
 */
package com.android.vending.billing.requests;

import android.content.Context;

import common.vsin.log.Logger;
import common.vsin.utils.xml.XmlUtils;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/*
 * ! designed for concurrent using
 */
public final class BillingRequestStore
{
    private static final String TAG                  = "BillingFileXML";

    /**
     * Name of the file inside the context's private files directory; it is written with
     * MODE_PRIVATE and read back with openFileInput.
     */
    private static final String fileName             = "photolab_billing_requests.xml";

    /**
     * Held around each open/write/close in saveList and each open/parse/close in getRecordsList,
     * so reads and writes from this class do not overlap.
     */
    private static final Object locker = new Object();

    /**
     * Returns the first stored record whose item equals the given one. It returns null when either
     * argument is null, when the file yields no records, or when no item matches. The result is
     * freshly parsed, so changing it does not touch the file.
     */
    public static BillingRequest getRecord(Context current_context, String item)
    {
        BillingRequest result = null;
        if (current_context == null)
        {
            Logger.error(TAG, "GetRecord: current_context = null");
            return result;
        }
        if (item == null)
        {
            Logger.error(TAG, "GetRecord: item = null");
            return result;
        }
        ArrayList<BillingRequest> records = getRecordsList(current_context);
        if (records == null)
        {
            Logger.debug(TAG);
            return result;
        }

        for (BillingRequest next : records)
        {
            if (next.item.equals(item))
            {
                result = next;
                break;
            }
        }
        // Clearing drops the other parsed records; the matched one is still referenced by result.
        records.clear();
        return result;
    }

    /**
     * Clears the started flag on each record that was started, was not opened, and was stamped at
     * least two days ago. The file is rewritten only if something changed. For example, a record
     * stamped at time T qualifies once the current time reaches T + 172800000 ms (48 × 3600 ×
     * 1000).
     */
    public static void updateAllDelayedRequests(Context current_context)
    {
        if (current_context == null)
        {
            Logger.error(TAG, "UpdateAllDelayedRequests: current_context = null");
            return;
        }
        ArrayList<BillingRequest> records = getRecordsList(current_context);
        if (records == null)
        {
            Logger.debug(TAG);
            return;
        }

        // Drives the outer loop: removing a null entry shifts later indexes, so the scan breaks
        // and restarts from index 0 until a full pass removes nothing.
        boolean replaced = true;
        // Set both by null removals and by cleared started flags; it alone decides whether the
        // list is written back.
        boolean atLeastOneDeleted = false;
        // Read once, so every record is compared against the same instant.
        long current_date = java.util.Calendar.getInstance().getTimeInMillis();
        while (replaced)
        {
            replaced = false;
            for (int i = 0; i < records.size(); i++)
            {
                BillingRequest current = records.get(i);
                if (current == null)
                {
                    records.remove(i);
                    replaced = true;
                    atLeastOneDeleted = true;
                    break;
                }
                // started but never opened for two days
                if ((current.time + 172800000L <= current_date) && current.opened == false
                        && (current.started))
                {
                    atLeastOneDeleted = true;
                    // Assigning the field directly keeps the record's original time, whereas
                    // update would restamp it to now.
                    current.started = false;
                }
            }

        }
        if (atLeastOneDeleted)
            saveList(current_context, records);
        // Re-reads the file for logging, so it reflects what is stored after any save.
        printRecordsList(current_context);
    }

    /**
     * Records a start or open event for item. setStarted calls it with (true, false) and setOpened
     * with (false, true). It loads the list, or begins an empty one when the file gives none. It
     * then finds the first record for that item, adds or updates it, and saves the whole list.
     */
    private synchronized static void setStartedOrOpened(Context current_context, String item, boolean started, boolean opened)
    {
        if (current_context == null || item == null)
        {
            Logger.error(TAG, "SetStartedOrOpened: one of params is null");
            return;
        }

        ArrayList<BillingRequest> list = getRecordsList(current_context);
        if (list == null)
        {
            Logger.debug(TAG);
            list = new ArrayList<BillingRequest>();
        }
        BillingRequest temp = null;
        for (BillingRequest next : list)
        {
            if (next.item.equals(item))
            {
                temp = next;
                break;
            }
        }

        if (temp == null)
        {
            // A new record is started only when both arguments are true, and opened only when
            // opened is true and started is false.
            boolean new_started = started && opened;
            boolean new_opened = !started && opened;

            temp = new BillingRequest(item, new_started, new_opened);
            list.add(temp);

        } else
        {
            // When started is true, the stored started flag takes the opened argument and opened
            // is kept. Otherwise started is kept and opened takes the opened argument. update also
            // restamps time to now, which restarts the two-day window checked by
            // updateAllDelayedRequests.
            temp.update(item, started ? opened : temp.started, started ? temp.opened : opened);
        }
        saveList(current_context, list);
        printRecordsList(current_context);
    }

    /**
     * Serializes the list to a root element s holding one r element per record. Flags are written
     * as "1" or "0" and time as decimal milliseconds. The file is then overwritten. Records with a
     * null item are skipped. The document is built before the lock is taken, so only the file
     * write is serialized.
     */
    private static void saveList(Context current_context, ArrayList<BillingRequest> list)
    {
        if (current_context == null)
        {
            Logger.error(TAG, "SaveList: current_context = null");
            return;
        }
        if (list == null)
        {
            Logger.debug(TAG);
            return;
        }

        DocumentBuilder builder = null;
        try
        {
            builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
        } catch (ParserConfigurationException e1)
        {
            Logger.error(TAG, "SaveList: can't instantiate DocumentBuilder");
            return;
        }
        Document doc = builder.newDocument();
        Element record = doc.createElement("s");
        doc.appendChild(record);

        for (BillingRequest next : list)
        {
            if (next.item == null)
                continue;
            Element current = doc.createElement("r");
            current.setAttribute("item", next.item);
            current.setAttribute("started", next.started ? "1" : "0");
            current.setAttribute("opened", next.opened ? "1" : "0");
            current.setAttribute("time", "" + next.time);

            record.appendChild(current);
        }

        String xml = XmlUtils.toXmlString(doc);
        String log_str = "SaveList: " + xml;
        Logger.debug(TAG);
        synchronized (locker)
        {
            FileOutputStream fos = null;
            try
            {
                // Without an append flag, MODE_PRIVATE replaces any existing contents, so the list
                // passed in becomes the whole store.
                fos = current_context.openFileOutput(fileName, Context.MODE_PRIVATE);
            } catch (FileNotFoundException e)
            {
                Logger.error(TAG, "SaveList: FileNotFoundException - " + fileName);
                // If the file cannot be opened, nothing is written and the previous contents stay.
                return;
            }
            try
            {
                fos.write(xml.getBytes());
            } catch (IOException e)
            {
                e.printStackTrace();
                Logger.error(TAG, "SaveList: IOException while saving string to XML");
            }
            // Closing runs even after a failed write, so the stream is released either way.
            try
            {
                fos.close();
            } catch (IOException e)
            {
                e.printStackTrace();
                Logger.error(TAG, "SaveList: error while closing FileOutputStream");
            }
        }
    }

    /**
     * Reads the file again and steps through the records numbered from 1. It stops early when the
     * context is null or no records are found.
     */
    private static void printRecordsList(Context current_context)
    {
        if (current_context == null)
        {
            Logger.error(TAG, "PrintRecordsList: current_context = null");
            return;
        }
        ArrayList<BillingRequest> records = getRecordsList(current_context);
        if (records == null)
        {
            Logger.debug(TAG);
            return;
        }

        Logger.debug(TAG);
        for (int i = 0; i < records.size(); i++)
        {
            BillingRequest temp = records.get(i);
            String temp_str = "null";
            if (temp != null && temp.item != null)
            {
                temp_str = temp.item + " ";
                temp_str += "started= " + temp.started + "; ";
                temp_str += "opened = " + temp.opened;
            }
            String line = (i + 1) + ": " + temp_str;
            Logger.debug(TAG);
        }
    }

    /**
     * Passes started = true and opened = false to setStartedOrOpened; an existing record for item
     * also gets its time restamped.
     */
    public static void setStarted(Context current_context, String item)
    {
        setStartedOrOpened(current_context, item, true, false);
    }

    /**
     * Parses the file into a new list while holding the lock. It returns null when the context is
     * null, the file is missing, the parser cannot be built, parsing fails, no s element exists,
     * or no valid record was found. Each child of the first s element needs item, started, opened
     * and time attributes. A child missing any of them, or holding a non-numeric value, is
     * skipped.
     */
    private static ArrayList<BillingRequest> getRecordsList(Context current_context)
    {
        ArrayList<BillingRequest> result = null;
        if (current_context == null)
        {
            Logger.error(TAG, "GetRecordsList: context = null");
            return result;
        }
        result = new ArrayList<BillingRequest>();

        synchronized (locker)
        {
            FileInputStream fis = null;
            try
            {
                fis = current_context.openFileInput(fileName);
            } catch (FileNotFoundException e1)
            {
                Logger.debug(TAG);
                // A missing file is the normal state before any record has been saved, so it is
                // logged at debug level only.
                return null;
            }

            DocumentBuilder builder = null;
            try
            {
                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                // the records file carries no DOCTYPE; refusing one keeps external entities out
                try
                {
                    factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
                } catch (ParserConfigurationException e)
                {
                    // A parser that does not recognise the feature throws here; as a fallback,
                    // entity references are left unexpanded.
                    factory.setExpandEntityReferences(false);
                }
                builder = factory.newDocumentBuilder();
            } catch (ParserConfigurationException e1)
            {
                Logger.error(TAG, "GetRecordsList: can't instantiate DocumentBuilder");
                return null;
            }
            Document responseDoc = null;
            try
            {
                responseDoc = builder.parse(fis);
            } catch (SAXException e)
            {
                e.printStackTrace();
                return null;
            } catch (IOException e)
            {
                e.printStackTrace();
                return null;
            }
            try
            {
                fis.close();
            } catch (IOException e)
            {
                e.printStackTrace();
                Logger.error(TAG, "GetRecordsList: error while closing FileInputStream");
            }

            NodeList recordsChildsMain = responseDoc.getElementsByTagName("s");
            if (recordsChildsMain == null)
            {
                Logger.error(TAG, "GetRecordsList: recordsChildsMain = null");
                return null;
            }

            // Only the first s element is read; the file written by saveList has exactly one.
            Node responseChilds = recordsChildsMain.item(0);
            if (responseChilds == null)
            {
                Logger.error(TAG, "GetRecordsList: responseChilds = null");
                return null;
            }
            NodeList recordsChildren = responseChilds.getChildNodes();
            if (recordsChildren == null)
            {
                Logger.error(TAG, "GetRecordsList: recordsChildren = null");
                return null;
            }
            final int size = recordsChildren.getLength();
            for (int i = 0; i < size; i++)
            {
                Node recordItem = recordsChildren.item(i);
                if (recordItem == null)
                    continue;

                NamedNodeMap recordAttrs = recordItem.getAttributes();
                Node node_item = recordAttrs.getNamedItem("item");
                Node node_started = recordAttrs.getNamedItem("started");
                Node node_opened = recordAttrs.getNamedItem("opened");
                Node node_time = recordAttrs.getNamedItem("time");
                if (node_item != null && node_started != null && node_opened != null && node_time != null)
                {
                    String item;
                    long time;
                    boolean started;
                    boolean opened;
                    try
                    {
                        item = node_item.getNodeValue();
                        time = Long.parseLong(node_time.getNodeValue());
                        // Only the value 1 means true, and any other integer reads as false. A
                        // non-integer throws, and the record is skipped.
                        started = Integer.parseInt(node_started.getNodeValue()) == 1;
                        opened = Integer.parseInt(node_opened.getNodeValue()) == 1;
                    } catch (Exception e)
                    {
                        e.printStackTrace();
                        Logger.error(TAG, "GetRecordsList: conversion error");
                        continue;
                    }
                    BillingRequest elem = new BillingRequest(item, started, opened, time);
                    result.add(elem);
                }
            }
        }

        // An empty result is reported as null, the same as a missing file, so callers need only
        // one check.
        return result.size() == 0 ? null : result;
    }

    /**
     * Passes started = false and opened = true. A new record is therefore created opened and not
     * started. An existing record keeps its started flag, sets opened to true and has its time
     * restamped.
     */
    public static void setOpened(Context current_context, String item)
    {
        setStartedOrOpened(current_context, item, false, true);
    }

}
