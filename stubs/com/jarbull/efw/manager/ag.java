/*
 * Plain stand-in for the game framework com.jarbull.efw.manager, which no registry serves: only
 * the members that the game calls.
 */
package com.jarbull.efw.manager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Hashtable;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

import unnamed.SettingEntry;

/**
 * The game's settings, one record each in the record store "settings", so they survive a restart.
 */
public final class ag {

    private final Hashtable values = new Hashtable();
    private final Hashtable recordIds = new Hashtable();
    private RecordStore store;

    ag() {
        try {
            store = RecordStore.openRecordStore("settings", true);
            RecordEnumeration records = store.enumerateRecords(null, null, false);
            while (records.hasNextElement()) {
                int id = records.nextRecordId();
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(id)));
                String key = in.readUTF();
                values.put(key, in.readUTF());
                recordIds.put(key, Integer.valueOf(id));
            }
        } catch (Exception e) {
            throw new RuntimeException(e.toString());
        }
    }

    /** The stored value, or null. */
    public String a(String key) {
        return (String) values.get(key);
    }

    public void a(SettingEntry entry) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeUTF(entry.key);
            out.writeUTF(entry.value);
            byte[] record = bytes.toByteArray();
            Integer id = (Integer) recordIds.get(entry.key);
            if (id == null) {
                recordIds.put(entry.key, Integer.valueOf(store.addRecord(record, 0, record.length)));
            } else {
                store.setRecord(id.intValue(), record, 0, record.length);
            }
            values.put(entry.key, entry.value);
        } catch (Exception e) {
            throw new RuntimeException(e.toString());
        }
    }
}
