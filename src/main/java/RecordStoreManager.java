/*
 * Saves and loads rows of ints in one open RMS record store at a time, cached by name. Each int is
 * written as five base-128 digits, lowest first, so a record of n values takes 5n bytes; record
 * ids are 1-based.
 */
import java.util.Vector;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;
import javax.microedition.rms.RecordStoreNotOpenException;

public final class RecordStoreManager
{
 private String storeName = "";
 private RecordStore store;
 private int base = 128; //进制
 private int fieldCount = 5; //每个数值占用的字节数

 RecordStoreManager() {}

 /**
  * Clearing storeName forces the next openStore call to reopen, although the store field itself is
  * kept.
  */
 public final void closeStore()
 {
  if (store!= null) {
   try {
    store.closeRecordStore();
   }catch (RecordStoreNotOpenException e) {
    e.printStackTrace();
   }catch (RecordStoreException e) {
    e.printStackTrace();
   }
   storeName = "";
  }
 }

 public final boolean hasRecords(String name)
 {
  store = openStore(name);
  try {
   if (store.getNumRecords() > 0) {
    return true;
   }
  }catch (RecordStoreNotOpenException e) {
   e.printStackTrace();
   return false;
  }
  return false;
 }

 // 低位在前，按 base 进制还原一个数值
 private int decodeValue(byte[] data, int offset){

  int value = 0;
  int weight = 1;
  for (int k = 0; k < fieldCount; k++) {
   // Bytes are signed, so negative values written by saveRecord decode back. For example, bytes
   // 44, 2, 0, 0, 0 give 44 + 2*128 = 300.
   value += data[(offset + k)] * weight;
   weight *= base;
  }
  return value;
 }

 /**
  * Reads every record as two values, from offsets 0 and 5. Returns null if the store cannot be
  * opened; an exception mid-read returns the rows filled so far.
  */
 public final int[][] loadAll(String name, int size) {
  store = openStore(name);
  int[][] scores = null;
  if (store != null) {
   try {
    int count = store.getNumRecords();
    System.out.println("rs的大小是:" + count);
    scores = new int[count][2];
    for (int k = 0; k < scores.length; k++) {
     for (int i = 0; i < scores[k].length; i++) {
      scores[k][i] = decodeValue(store.getRecord(k + 1), fieldCount * i);
     }
    }
    return scores;
   } catch (Exception e) {
    e.printStackTrace();
   }
  }
  return scores;
 }

 public final void saveAll(String name, Vector records)
 {
  store = openStore(name);
  if (store != null)
  {
   // List index i goes to record id i + 1.
   for (int i = 0; i < records.size(); i++)
    saveRecord(name, i + 1, (int[])records.elementAt(i));
  }
 }
 public final void saveRecord(String name, int recordId, int[] values){
  store = openStore(name);
  if (store != null){
   try{
    int fieldLength = values.length;
    byte[] data = new byte[fieldLength * fieldCount];
    for (int i = 0; i < fieldLength; i++){
     int value = values[i];
     byte[] encoded = new byte[fieldCount];
     for (int k=0;k<fieldCount;k++){
      // For example, 300 becomes 44, 2, 0, 0, 0. A negative value keeps negative remainders, which
      // decodeValue sums back.
      encoded[k] = (byte)(value % base);
      value /= base;
     }
     for (int k = 0; k < encoded.length; k++)
      data[(i * fieldCount + k)] = encoded[k];
    }
    // Existing ids are overwritten; otherwise the data is appended and RMS assigns the next id.
    if (store.getNumRecords() >= recordId)
    {
     store.setRecord(recordId, data, 0, data.length);
    }else {
     store.addRecord(data, 0, data.length);
    }
   } catch (Exception e) {
    e.printStackTrace();
   }
  }
 }
 private RecordStore openStore(String name) {
  // Reuses the open store when the name matches, ignoring case. Otherwise the current store is
  // closed first; on failure null is returned and storeName stays empty.
  if (name.equalsIgnoreCase(storeName)) {
   return store;
  }
  closeStore();
  RecordStore opened = null;
  try {
   opened = RecordStore.openRecordStore(name, true);
   storeName = name;
  } catch (RecordStoreFullException e) {
   e.printStackTrace();
  } catch (RecordStoreNotFoundException e) {
   e.printStackTrace();
  } catch (RecordStoreException e) {
   e.printStackTrace();
  }
  return opened;
 }

 /**
  * Always decodes two values, and returns zeros if the store is missing or reading fails.
  */
 public final int[] loadRecord(String name, int recordId, int size) {
  store = openStore(name);
  int[] values = new int[2];
  try{
  if (store != null) {
   for (int k = 0; k < values.length; k++) {
    values[k] = decodeValue(store.getRecord(recordId), fieldCount * k);
   }
   return values;
  }
  }catch (Exception e) {
    e.printStackTrace();
  }

  return values;

 }

}
