/*
 * Keeps the entries in a Vector and mirrors it to a file of serialized objects, whose path comes
 * from the entries.file system property. The constructor loads the file, and each addEntry inserts
 * and then rewrites the whole file.
 */
package entry;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.UncheckedIOException;
import java.util.Vector;

public class EntryManager {
	
	private final String entriesSavingFilePath = System.getProperty("entries.file", "entries.dat");
	
	private Vector<Entry> entries = new Vector<Entry>();
	
	public EntryManager(){
		 // A missing or unreadable file is only logged and leaves the list empty, so a first run
		 // starts fresh.
		 this.loadEntries();
	}
	
	private void save(){
		try(FileOutputStream f_out = new FileOutputStream(entriesSavingFilePath);

		      ObjectOutputStream obj_out = new ObjectOutputStream (f_out)){
		      obj_out.writeObject(entries);
		}
		catch(IOException e){
			e.printStackTrace();
			System.err.println("Could not Save to file " + entriesSavingFilePath);
			// Rethrown unchecked so addEntry fails, though the new entry is already in memory.
			throw new UncheckedIOException(e);
		}
	}
	
	public Vector<Entry> getEntries(){
		
		// Returns the live Vector, not a copy, so callers see later additions.
		return this.entries;
	}
	
	
	private void loadEntries(){
		try(FileInputStream f_in = new FileInputStream(entriesSavingFilePath);
			
			ObjectInputStream obj_in = new ObjectInputStream (f_in)){

			Object obj = obj_in.readObject();
			// Any other stored object is ignored and the empty list kept.
			if (obj instanceof Vector)
			{
				this.entries = (Vector<Entry>) obj;
			    
			}
		}
		catch(IOException e){
			e.printStackTrace();
			System.err.println("Could not load from " + entriesSavingFilePath);
		}
		catch(ClassNotFoundException e){
			e.printStackTrace();
			System.err.println("Class not found");
		}
	}
	
	public synchronized void addEntry(String name, String email, int plz, String ort){
		Entry e = new Entry(name, email, plz, ort);
		// Index 0 puts the newest entry first.
		this.entries.add(0, e);
		this.save();
	}

}
