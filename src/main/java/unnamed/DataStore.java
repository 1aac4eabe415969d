/*
 * Keeps named key/value stores in memory and saves them to MIDP record stores. A caller first
 * picks a store with exists, which records the name in selectedName whether or not the store is
 * found, and every later call works on that name. load parses record 1 into a fresh ObjectMap held
 * in dataCache, put, get and remove change that map, and save writes it back into record 1. The
 * record holds an int entry count, then for each entry a UTF key and a tagged value written by
 * writeValue and read back by readValue.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;

import javax.microedition.rms.RecordStore;

public final class DataStore {
    /**
     * Maps each store name to its ObjectMap of key to ScriptValue.
     */
    private static ObjectMap dataCache = new ObjectMap();
    private static String selectedName;

    public static boolean exists(String dataName) {
        if (dataName == null) {
            throw new ScriptException(2, "Data name isn't null");
        }
        // Set before the check, so a missing store is still selected and a later save creates it.
        selectedName = dataName;
        try {
            // The create flag is false, so opening a missing store throws and the method returns
            // false.
            RecordStore.openRecordStore(selectedName, false).closeRecordStore();
            System.gc();
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    private static void requireSelected() {
        if (selectedName == null) {
            throw new ScriptException(2, "Haven't select data");
        }
    }

    public static void deleteStore() {
        try {
            requireSelected();
            // The cache entry goes first, so it is dropped even if deleting the record store then
            // fails; every exception, including "no store selected", is swallowed.
            dataCache.remove(selectedName);
            RecordStore.deleteRecordStore(selectedName);
        } catch (Exception e) {
            // suppressed
        }
    }

    public static boolean load() {
        requireSelected();
        return readStore(selectedName);
    }

    public static boolean save() {
        requireSelected();
        return writeStore(selectedName);
    }

    private static boolean readStore(String storeName) {
        ObjectMap storeMap = new ObjectMap();
        // The fresh map replaces any cached one before reading, so after a failed load the store's
        // map is empty rather than stale.
        dataCache.put(storeName, storeMap);
        ReadBuffer reader = new ReadBuffer();
        try {
            RecordStore store = RecordStore.openRecordStore(storeName, false);
            try {
                // RMS record IDs start at 1, and each store keeps all its data in that one record;
                // the store is closed before parsing begins.
                reader.byteInput = new ByteArrayInputStream(store.getRecord(1));
            } finally {
                store.closeRecordStore();
            }
            reader.dataInput = new DataInputStream(reader.byteInput);
            System.gc();
            DataInputStream dataReader = reader.dataInput;
            int recordCount = dataReader.readInt();
            for (int i = 0; i < recordCount; i++) {
                String key = dataReader.readUTF();
                ScriptValue value = new ScriptValue();
                readValue(value, dataReader);
                storeMap.put(key, value);
            }
        } catch (Exception e) {
            // Any failure, such as a missing store or record or truncated data, gives false; the
            // finally closes the reader either way.
            return false;
        } finally {
            reader.close();
        }
        return true;
    }

    private static void readValue(ScriptValue result, DataInputStream dataReader) throws IOException {
        // Tags mirror writeValue: 1 is a boolean, 2 an int, 3 a UTF string, and 5 an array of a
        // short count followed by that many nested tagged values. Any other tag, including the 0
        // written for other types, yields null. For example, bytes 5, then short 2, then 2 with an
        // int, then 1 with a boolean give a two-element array.
        switch (dataReader.readByte()) {
            case 1:
                result.setBoolean(dataReader.readBoolean());
                break;
            case 2:
                result.setNumber(dataReader.readInt());
                break;
            case 3:
                result.setString(dataReader.readUTF());
                break;
            case 5:
                int arraySize = dataReader.readShort();
                ObjectList elements = new ObjectList();
                for (int i = 0; i < arraySize; i++) {
                    ScriptValue element = new ScriptValue();
                    readValue(element, dataReader);
                    elements.add(element);
                }
                result.setArray(elements);
                break;
            default:
                result.setNull();
                break;
        }
    }

    private static boolean writeStore(String storeName) {
        ObjectMap storeMap = (ObjectMap) dataCache.get(storeName);
        StreamWriter writer = new StreamWriter();
        try {
            writer.name = storeName;
            writer.writable = true;
            writer.buffer = new ByteArrayOutputStream(1024);
            writer.output = new DataOutputStream(writer.buffer);
            DataOutputStream dataWriter = writer.output;
            // Layout is an int count, then for each entry a UTF key and its tagged value.
            dataWriter.writeInt(storeMap.size);
            Enumeration keyEnum = new HashEnumerator(storeMap, true);
            while (keyEnum.hasMoreElements()) {
                String key = (String) keyEnum.nextElement();
                dataWriter.writeUTF(key);
                writeValue((ScriptValue) storeMap.get(key), dataWriter);
            }
            RecordStore store = null;
            try {
                // Creates the store if needed. authmode is 1 (AUTHMODE_ANY) because
                // writer.writable was set above, and the last argument false keeps other suites
                // from writing.
                store = RecordStore.openRecordStore(writer.name, true, writer.writable ? 1 : 0, false);
                byte[] data = writer.buffer.toByteArray();
                // A new store has no records, so addRecord creates record 1; otherwise record 1 is
                // overwritten.
                if (store.getNumRecords() == 0) {
                    store.addRecord(data, 0, data.length);
                } else {
                    store.setRecord(1, data, 0, data.length);
                }
            } finally {
                store.closeRecordStore();
            }
        } catch (Exception e) {
            // Write failures, such as a string longer than writeUTF allows, end in false.
            return false;
        } finally {
            writer.close();
        }
        return true;
    }

    private static void writeValue(ScriptValue value, DataOutputStream dataWriter) throws IOException {
        switch (value.valueType) {
            case ScriptValue.TYPEBOOL:
                dataWriter.writeByte(1);
                dataWriter.writeBoolean(value.isTrue());
                break;
            case ScriptValue.TYPENUM:
                dataWriter.writeByte(2);
                dataWriter.writeInt(value.number);
                break;
            case ScriptValue.TYPESTRING:
                dataWriter.writeByte(3);
                dataWriter.writeUTF((String) value.value);
                break;
            case ScriptValue.TYPEARRAY:
                dataWriter.writeByte(5);
                ObjectList elements = value.getArray();
                // The array length is written as a short, and the elements follow recursively with
                // their own tags.
                dataWriter.writeShort(elements.count);
                for (int i = 0; i < elements.count; i++) {
                    writeValue((ScriptValue) elements.items[i], dataWriter);
                }
                break;
            default:
                dataWriter.writeByte(0);
                break;
        }
    }

    /**
     * Creates the store's map when no load has run, so a store can be filled and saved without
     * reading it first.
     */
    public static void put(String key, ScriptValue value) {
        requireSelected();
        ObjectMap storeMap;
        if ((storeMap = (ObjectMap) dataCache.get(selectedName)) == null) {
            storeMap = new ObjectMap();
            dataCache.put(selectedName, storeMap);
        }
        // Stores a new ScriptValue built from value, not the caller's object.
        storeMap.put(key, new ScriptValue(value));
    }

    public static ScriptValue get(String key) {
        requireSelected();
        // Expects a prior load or put to have created the selected store's map.
        ObjectMap storeMap = (ObjectMap) dataCache.get(selectedName);
        return (ScriptValue) storeMap.get(key);
    }

    public static void remove(String key) {
        requireSelected();
        ObjectMap storeMap = (ObjectMap) dataCache.get(selectedName);
        storeMap.remove(key);
    }
}
