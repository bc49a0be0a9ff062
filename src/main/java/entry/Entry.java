/*
 * Holds a user's name, email, plz and ort, set only by the constructor and read through getters.
 * It is Serializable so EntryManager can write it to file.
 */
package entry;

import java.io.Serializable;

public class Entry implements Serializable {
	private String name;
	private String email;
	private int plz;
	private String ort;
	
	public Entry(String _name, String _email, int _plz, String _ort){
		this.name = _name;
		this.email = _email;
		this.plz = _plz;
		this.ort = _ort;
	}
	
	public String getName(){
		return this.name;
	}
	
	public String getEmail(){
		return this.email;
	}
	
	public int getPlz(){
		return this.plz;
	}
	
	public String getOrt(){
		return this.ort;
	}
	
	
}
