/*
 * Keeps one player's baseball statistics as text values, each numeric one mirrored as a symbol in
 * a MathEval expression parser, and holds process-wide static field definitions read from the XML
 * raw resource. loadFieldList fills stat_fieldList (by name), stat_fieldArray (resource order) and
 * stat_formulaArray (calculated field names in order); the static getters run it lazily, and the
 * constructor relies on it to seed every field. Values arrive through setVal, inc, add and
 * addStat, which update the text map and the parser together. updateCalculatedFields then
 * evaluates each formula in order and stores the result as a symbol, so a formula can use the
 * results of earlier ones. User field selections and QAB definitions live in default
 * SharedPreferences, and sortArray and sortDictionary order lists of instances.
 */
package com.cybero.iscore.data;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.cybero.iscore.R;
import com.cybero.iscore.util.MathEval;
import com.cybero.iscore.util.OrderedHash;
import com.cybero.iscore.util.Utility;
import com.cybero.iscore.util.XMLUtility;

import java.io.InputStream;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class PlayerStats {
	String gameName;
	String playerGameGuid;
	/**
	 * Text form of every stat keyed by field name; the setters keep it in step with the parser
	 * symbols, which the numeric getters read instead.
	 */
	HashMap<String,String> statsValues = new HashMap<String,String>();
	MathEval parser;
	
	/**
	 * Field definitions keyed by name; each is a map of the resource attributes ("type",
	 * "formula", "group", "display", "calctype" and so on).
	 */
	public static HashMap<String, HashMap<String, String>> stat_fieldList;
	/**
	 * The same definition maps in resource order; it omits player_name and player_number, which
	 * exist only in stat_fieldList.
	 */
	public static ArrayList<HashMap<String, String>> stat_fieldArray;
	/**
	 * Names of calculated fields in resource order, the order updateCalculatedFields evaluates
	 * them in.
	 */
	public static ArrayList<String> stat_formulaArray;
	
	/**
	 * QAB key to display label, built on first call to getQABFieldList.
	 */
	public static HashMap<String, String> qab_fieldList;
	public static ArrayList<String> qab_fieldArray;
	
	/**
	 * Team double and triple plays, summed by addStat.
	 */
	public int teamDoublePlay;
	public int teamTriplePlay;
	
	boolean erCalcPotentialERBasesLoaded;
	HashMap<String, String> erCalcDict;
	int erCalcPotentialERs;
	int erCalcErrorOuts;
	
	/**
	 * Rebuilds the static definitions from the raw database resource: each FIELD under a TABLE
	 * under a DATABASE child of the root becomes one map. A later field with a repeated name
	 * replaces the earlier one in stat_fieldList, while both stay in stat_fieldArray. Any
	 * exception while parsing is swallowed, so the collections keep whatever fields were read
	 * before the failure. The formula list and the two name fields are still added afterwards.
	 */
	public static void loadFieldList() {
		stat_fieldList = new HashMap<String, HashMap<String, String>>();
		stat_fieldArray = new ArrayList<HashMap<String, String>>();
		
		// Load up all the fields from the database
		int j;
	    try {
	    	// Load a DOM from the databaseXml
			DocumentBuilderFactory domFactory = DocumentBuilderFactory.newInstance();
			domFactory.setNamespaceAware(true);
			DocumentBuilder builder = domFactory.newDocumentBuilder();
			InputStream s= Utility.getContext().getResources().openRawResource(R.raw.database);
			Document doc;
			try {
				doc = builder.parse(s);
			} finally {
				// Closing in finally releases the stream even when parsing throws.
				s.close();
			}
	
			// The cast expects the document's first child node to be the root element; if it
			// throws, the catch below leaves both collections without resource fields.
			Element databaseNode = (Element)doc.getFirstChild();
	    	ArrayList<Element> databaseNodes = XMLUtility.getChildrenByTagName(databaseNode, "DATABASE");
			for (int i=0; i<databaseNodes.size(); i++) {
				Element d = (Element)databaseNodes.get(i);
		    	ArrayList<Element> tableNodes = XMLUtility.getChildrenByTagName(d, "TABLE");
		    	for (j=0; j<tableNodes.size(); j++) {
		    		Element t = (Element)tableNodes.get(j);
		        	ArrayList<Element> fieldNodes = XMLUtility.getChildrenByTagName(t, "FIELD");
		        	for (int k=0; k<fieldNodes.size(); k++) {
		        		Element f = (Element)fieldNodes.get(k);
		        		HashMap<String,String> item = new HashMap<String,String>();
		        		String cat="";
		        		String n = f.getAttribute("name");
		        		if (f.getAttribute("code") != null)
		        			cat = f.getAttribute("code");
		        		item.put("name", n);
		        		item.put("code", cat);
		        		item.put("type", f.getAttribute("type") == null ? "int" : f.getAttribute("type"));
		        		item.put("cat", f.getAttribute("cat") == null ? "" : f.getAttribute("cat"));
		        		item.put("group", f.getAttribute("group") == null ? "" : f.getAttribute("group"));
		        		item.put("desc", f.getAttribute("desc") == null ? "" : f.getAttribute("desc"));
		        		item.put("calculated", f.getAttribute("calculated") == null ? "" : f.getAttribute("calculated"));
		        		item.put("formula", f.getAttribute("formula") == null ? "" : f.getAttribute("formula"));
		        		item.put("cid", f.getAttribute("cid") == null ? "" : f.getAttribute("cid"));
		        		item.put("dec", f.getAttribute("dec") == null ? "" : f.getAttribute("dec"));
		        		item.put("display", f.getAttribute("display") == null ? "" : f.getAttribute("display"));
		        		item.put("calctype", f.getAttribute("calctype") == null ? "" : f.getAttribute("calctype"));
		        		item.put("value", "");
		        		// Display width is the code length with a minimum of 2, e.g. code "H"
		        		// gives "2" and "AVG" gives "3".
		        		item.put("size", cat.length()<2 ? "2" : "" + cat.length());
		        		stat_fieldList.put(n, item);
		        		stat_fieldArray.add(item);
		    			cat="";
		        	}	        		
		    	}
			}
	    } catch (Exception e) {}
	    
	    // player_name and player_number go only into stat_fieldList, so name lookups find them but
	    // array walks (base fields, groups, formulas) skip them. The empty "type" makes getVal
	    // return player_name's raw text.
	    HashMap<String,String> item = new HashMap<String,String>();
		item.put("name", "player_name");
		item.put("type","");
		stat_fieldList.put("player_name", item);

		item = new HashMap<String,String>();
		item.put("name", "player_number");
		item.put("type","string");
		item.put("calculated", "false");
		stat_fieldList.put("player_number", item);
		
		// collect the calculated fields in their original order
		MathEval parser = new MathEval();
		// Inserting each calculated field at index 0 reverses them, and the backward loop below
		// restores the original order: calculated A, B, C give [C, B, A], then indexes 2, 1, 0 add
		// A, B, C.
		ArrayList<HashMap<String, String>> formula_fieldArray = new ArrayList<HashMap<String, String>>();
		stat_formulaArray = new ArrayList<String>();
		for (int i=0; i<stat_fieldArray.size(); i++) {
			HashMap<String, String> field = stat_fieldArray.get(i);
			String field_name = field.get("name");
			if	(field.get("calculated") != null && field.get("calculated").equalsIgnoreCase("true")) {
				formula_fieldArray.add(0, field);
			} else {
				// Gives each base field a 0 symbol in this local parser.
				parser.setSymbolValue(0, field_name);
			}
		}

		for (int i=formula_fieldArray.size()-1; i>=0; i--) {
			HashMap<String, String> field = formula_fieldArray.get(i);
			String field_name = field.get("name");
			try {
				stat_formulaArray.add(field_name);
				formula_fieldArray.remove(i);
			} catch (Exception ee) {
				System.out.println(ee.toString());
			}
		}
	}

	/**
	 * Each of the three getters checks only its own field, but one loadFieldList call fills all
	 * three.
	 */
	public static HashMap<String, HashMap<String, String>> getFieldList() {
		if (stat_fieldList == null)
			PlayerStats.loadFieldList();
		return stat_fieldList;
	}

	public static ArrayList<HashMap<String, String>> getFieldArray() {
		if (stat_fieldArray == null)
			PlayerStats.loadFieldList();
		return stat_fieldArray;
	}

	public static ArrayList<String> getFormulaArray() {
		if (stat_formulaArray == null)
			PlayerStats.loadFieldList();
		return stat_formulaArray;
	}

	public static HashMap<String, String> getQABFieldList() {
		if (qab_fieldList == null) {
			qab_fieldList = new HashMap<String, String>();
			qab_fieldList.put("hit", "Hit");
			qab_fieldList.put("bunt_single", "Bunt Single");
			qab_fieldList.put("single", "Single");
			qab_fieldList.put("double", "Double");
			qab_fieldList.put("triple", "Triple");
			qab_fieldList.put("homerun", "Homerun");
			qab_fieldList.put("rbi", "RBI");
			qab_fieldList.put("walk", "Walk");
			qab_fieldList.put("int_walk", "Intentional Walk");
			qab_fieldList.put("advance", "Advanced Runner");
			qab_fieldList.put("sac_bunt", "Sac Bunt");
			qab_fieldList.put("sac_fly", "Sac Fly");
			qab_fieldList.put("hit_risp", "Hit with RISP");
			qab_fieldList.put("medium_hit", "Medium Hit Ball");
			qab_fieldList.put("hard_hit", "Hard Hit Ball");
			qab_fieldList.put("gb_medium", "Medium Groundball");
			qab_fieldList.put("ld_medium", "Medium Linedrive");
			qab_fieldList.put("fb_medium", "Medium Flyball");
			qab_fieldList.put("gb_hard", "Hard Groundball");
			qab_fieldList.put("ld_hard", "Hard Linedrive");
			qab_fieldList.put("fb_hard", "Hard Flyball");
			qab_fieldList.put("bat_6", "6 Pitch At Bat");
			qab_fieldList.put("bat_7", "7 Pitch At Bat");
			qab_fieldList.put("bat_8", "8 Pitch At Bat");
			qab_fieldList.put("bat_9", "9 Pitch At Bat");
			qab_fieldList.put("bat_10", "10 Pitch At Bat");
			qab_fieldList.put("bat_11", "11 Pitch At Bat");
			qab_fieldList.put("bat_12", "12 Pitch At Bat");
			qab_fieldList.put("bat_13", "13+ Pitch At Bat");
			qab_fieldList.put("hbp", "Hit by Pitch");
		}
		return qab_fieldList;
	}

	/**
	 * Same keys as getQABFieldList, in display order.
	 */
	public static ArrayList<String> getQABFieldArray() {
		if (qab_fieldArray == null) {
			qab_fieldArray = new ArrayList<String>();
			qab_fieldArray.add("hit");
			qab_fieldArray.add("bunt_single");
			qab_fieldArray.add("single");
			qab_fieldArray.add("double");
			qab_fieldArray.add("triple");
			qab_fieldArray.add("homerun");
			qab_fieldArray.add("rbi");
			qab_fieldArray.add("walk");
			qab_fieldArray.add("int_walk");
			qab_fieldArray.add("advance");
			qab_fieldArray.add("sac_bunt");
			qab_fieldArray.add("sac_fly");
			qab_fieldArray.add("hit_risp");
			qab_fieldArray.add("medium_hit");
			qab_fieldArray.add("hard_hit");
			qab_fieldArray.add("gb_medium");
			qab_fieldArray.add("ld_medium");
			qab_fieldArray.add("fb_medium");
			qab_fieldArray.add("gb_hard");
			qab_fieldArray.add("ld_hard");
			qab_fieldArray.add("fb_hard");
			qab_fieldArray.add("bat_6");
			qab_fieldArray.add("bat_7");
			qab_fieldArray.add("bat_8");
			qab_fieldArray.add("bat_9");
			qab_fieldArray.add("bat_10");
			qab_fieldArray.add("bat_11");
			qab_fieldArray.add("bat_12");
			qab_fieldArray.add("bat_13");
			qab_fieldArray.add("hbp");
		}
		return qab_fieldArray;
	}

	/**
	 * Reads "saved.qab_<index>"; when nothing is saved, indexes 1 to 3 fall back to built-in
	 * definitions, and any other index passes the empty string on to stringToMap.
	 */
	public static HashMap<String, String> getQABDefinition(int qabIndex) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(Utility.getContext());
		String saved_qab = prefs.getString("saved.qab_" + qabIndex, "");
		if (saved_qab == null || saved_qab.length() == 0) {
			if (qabIndex == 1)
				saved_qab = "hit=Y&rbi=Y&sac_bunt=Y&sac_fly=Y&gb_hard=Y&ld_hard=Y&fb_hard=Y&bat_6=Y&bat_7=Y&bat_8=Y&bat_9=Y&bat_10=Y&bat_11=Y&bat_12=Y&bat_13=Y";
			if (qabIndex == 2)
				saved_qab = "hit=Y&rbi=Y&sac_bunt=Y&sac_fly=Y&bat_6=Y&bat_7=Y&bat_8=Y&bat_9=Y&bat_10=Y&bat_11=Y&bat_12=Y&bat_13=Y";
			if (qabIndex == 3)
				saved_qab = "hit_risp=Y&rbi=Y&sac_bunt=Y&sac_fly=Y&bat_6=Y&bat_7=Y&bat_8=Y&bat_9=Y&bat_10=Y&bat_11=Y&bat_12=Y&bat_13=Y";
		}
		
		return Utility.stringToMap(saved_qab);
	}
	
	/**
	 * Writes under the same key that getQABDefinition reads; commit writes synchronously.
	 */
	public static void setQABDefinition(int qabIndex, HashMap<String,String> field_array) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(Utility.getContext());
		String saved_data = Utility.mapToString(field_array);
		SharedPreferences.Editor prefsEditor = prefs.edit();
		prefsEditor.putString("saved.qab_" + qabIndex, saved_data);
		prefsEditor.commit();
	}
	
	/**
	 * Appends a calculated field at run time to stat_fieldList and stat_fieldArray, so
	 * loadFieldList must already have run or the statics are null. Unlike loaded fields, "size"
	 * has no minimum of 2 and "value" is "0". The name is not added to stat_formulaArray, so
	 * updateCalculatedFields does not evaluate it. Instances built before the call get no text
	 * entry or parser symbol for it.
	 */
	public static void addField(String field_name, String def_size, String field_type, String field_category, String field_group, String field_desc, String field_calculation, String field_cid, String field_dec, String field_display) {
		HashMap<String, String> field_item = new HashMap<String,String>();
		field_item.put("name", field_name);
		field_item.put("code", def_size);
		field_item.put("type", field_type);
		field_item.put("cat", field_category);
		field_item.put("group", field_group);
		field_item.put("desc", field_desc);
		field_item.put("calculated", "true");
		field_item.put("formula", field_calculation);
		field_item.put("cid", field_cid);
		field_item.put("display", field_display);
		field_item.put("dec", field_dec);
		field_item.put("value", "0");
		field_item.put("size", "" + def_size.length());
		stat_fieldList.put(field_name, field_item);
		stat_fieldArray.add(field_item);
	}

	/**
	 * Appends, without clearing the list first, the name of each field whose group matches
	 * ignoring case, in resource order.
	 */
	public static void getAllFieldsInGroup(String field_group, ArrayList<String> field_names) {
		// scan all the categories
		ArrayList<HashMap<String, String>> field_array = PlayerStats.getFieldArray();
		for (int i=0; i<field_array.size(); i++) {
			HashMap<String, String> f_item = field_array.get(i);
			String cat = f_item.get("group");
			if (cat.equalsIgnoreCase(field_group))
				field_names.add(f_item.get("name"));
		}
	}
	
	/**
	 * Clears the target, then adds each matching field name with its display flag, using "N" when
	 * the flag is absent.
	 */
	public static void getAllFieldsInGroup(String field_group, OrderedHash field_names) {
		// scan all the categories
		field_names.clear();
		ArrayList<HashMap<String, String>> field_array = PlayerStats.getFieldArray();
		for (int i=0; i<field_array.size(); i++) {
			HashMap<String, String> f_item = field_array.get(i);
			String f_item_group = f_item.get("group");
			if (f_item_group.equalsIgnoreCase(field_group)) {
				String display = f_item.get("display");
				if (display == null)
					display = "N";
				field_names.add(display, f_item.get("name"));
			}
		}
	}

	/**
	 * Base fields are those whose "calculated" is absent or not "true", in resource order.
	 */
	public static void getAllBaseFields(ArrayList<String> field_names) {
		// scan all the categories
		ArrayList<HashMap<String, String>> field_array = PlayerStats.getFieldArray();
		for (int i=0; i<field_array.size(); i++) {
			HashMap<String, String> f_item = field_array.get(i);
			if (f_item.get("calculated") == null || !f_item.get("calculated").equalsIgnoreCase("true"))
				field_names.add(f_item.get("name"));
		}
	}

	/**
	 * The constructor has already given every field an empty text value, so only the name is set
	 * here.
	 */
	public static PlayerStats createEmptyStats(String player) {
		PlayerStats stats = new PlayerStats();
		// A name does not parse as a float, so setVal stores the text and leaves the parser
		// unchanged.
		stats.setVal("player_name", player);
		ArrayList<String> all_base_fields = new ArrayList<String>();
		PlayerStats.getAllBaseFields(all_base_fields);
		for (int i=0; i<all_base_fields.size(); i++) {
			String field_name = all_base_fields.get(i);
		}
		
		return stats;
	}

	/**
	 * Each summary value must be a String or the cast throws; null or empty values become "0.0"
	 * through setVal. The name, guid and number are written last through setStringVal, so they
	 * replace any summary keys of the same name and never touch the parser.
	 */
	public static PlayerStats createPlayerStatsFromSummary(String player, String pguid, String pnumber, HashMap<String,Object> summary_data) {
		PlayerStats stats = new PlayerStats();
		Iterator<String> it = summary_data.keySet().iterator();
		while (it.hasNext()) {
			String key = it.next();
			String val = (String)summary_data.get(key);
			
			stats.setVal(key, val);
		}
		stats.setStringVal("player_name", player);
		stats.setStringVal("player_guid", pguid);
		stats.setStringVal("player_number", pnumber);
		
		return stats;
	}

	/**
	 * Same as the overload above; when add_calculated_fields is true, formulas are evaluated
	 * before returning.
	 */
	public static PlayerStats createPlayerStatsFromSummary(String player, String pguid, String pnumber, HashMap<String,Object> summary_data, boolean add_calculated_fields) {
		PlayerStats stats = new PlayerStats();
		Iterator<String> it = summary_data.keySet().iterator();
		while (it.hasNext()) {
			String key = it.next();
			String val = (String)summary_data.get(key);
			
			stats.setVal(key, val);
		}
		stats.setStringVal("player_name", player);
		stats.setStringVal("player_guid", pguid);
		stats.setStringVal("player_number", pnumber);
		if (add_calculated_fields)
			stats.updateCalculatedFields();
		return stats;
	}

	/**
	 * Builds a comma list of the field names in the group whose display flag is Y in any case,
	 * e.g. fields a(Y), b(N), c(y) give "a,c".
	 */
	public static String getUsersFieldSelectionsInGroup(String field_group) {
		StringBuffer selection_list = new StringBuffer();
		
		ArrayList<HashMap<String, String>> field_array = PlayerStats.getFieldArray();
		for (int i=0; i<field_array.size(); i++) {
			HashMap<String, String> f_item = field_array.get(i);
			
			String current_group = f_item.get("group");
			if (current_group.equalsIgnoreCase(field_group)) {
				// If this field is default ON we will show it
				String cat = f_item.get("display");
				String test = cat.toUpperCase();
				if (test.equalsIgnoreCase("Y")) {
					if (selection_list.length() == 0)
						selection_list.append(f_item.get("name"));
					else
						selection_list.append("," + f_item.get("name"));
				}
			}
		}

		return selection_list.toString();
	}

	/**
	 * For each of the three groups, a saved preference converted by NVtoCommaSep takes priority
	 * over the resource defaults. The parts are always joined with two commas, so a group with no
	 * fields leaves adjacent commas.
	 */
	public static String getUsersFieldSelections() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(Utility.getContext());
		String batting_fields = prefs.getString("saved.stats_Batting", "");
		String pitching_fields = prefs.getString("saved.stats_Pitching", "");
		String fielding_fields = prefs.getString("saved.stats_Fielding", "");
		
		String batting_fields_select = batting_fields.length() > 0 ? Utility.NVtoCommaSep(batting_fields) : PlayerStats.getUsersFieldSelectionsInGroup("Batting");
		String pitching_fields_select = pitching_fields.length() > 0 ? Utility.NVtoCommaSep(pitching_fields) : PlayerStats.getUsersFieldSelectionsInGroup("Pitching");
		String fielding_fields_select = fielding_fields.length() > 0 ? Utility.NVtoCommaSep(fielding_fields) : PlayerStats.getUsersFieldSelectionsInGroup("Fielding");
				
		StringBuffer selection_list = new StringBuffer();
		selection_list.append(batting_fields_select);
		selection_list.append("," + pitching_fields_select);
		selection_list.append("," + fielding_fields_select);
		
		return selection_list.toString();
	}

	/**
	 * Fills and returns the caller's fields object; the resource defaults are used only when
	 * nothing is saved for the group.
	 */
	public static OrderedHash<String> getUserStatsDefinitions(String stats_group, OrderedHash<String> fields) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(Utility.getContext());
		String saved_definition = prefs.getString("saved.stats_" + stats_group, "");
		if (saved_definition.length() == 0) {
			// go get them from the database
			PlayerStats.getAllFieldsInGroup(stats_group, fields);
		} else {
			// Convert the string to a field array
			Utility.stringToOrderedMap(saved_definition, fields);
			// This list might be missing newly added stats
			OrderedHash all_fields = new OrderedHash();
			PlayerStats.getAllFieldsInGroup(stats_group, all_fields);
			for (int i=0; i<all_fields.size(); i++) {
				if (fields.valueForKey(all_fields.keyAtIndex(i)) == null) {
					String value = (String)all_fields.valueAtIndex(i);
					fields.add(value, all_fields.keyAtIndex(i));
				}
			}
		}
		
		return fields;
	}

	/**
	 * Saved under the same "saved.stats_<group>" key that getUserStatsDefinitions reads.
	 */
	public static void setUserStatsDefinitions(String group, OrderedHash<String> stats) {
		String saved_data = Utility.orderedMapToString(stats);
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(Utility.getContext());
		SharedPreferences.Editor prefsEditor = prefs.edit();
		prefsEditor.putString("saved.stats_" + group, saved_data);
		prefsEditor.commit();
	}

	/**
	 * getFieldList must run first: it loads the statics that the loop below reads directly from
	 * stat_fieldArray. Every field gets "" as text, and every array field gets a 0 parser symbol,
	 * so formulas can refer to stats that were never set.
	 */
	public PlayerStats() {
		// Initialize our dictionary for all the values they might have
		Iterator<String> keys = PlayerStats.getFieldList().keySet().iterator();	
		while (keys.hasNext()) {
			String k = keys.next();
			statsValues.put(k, "");
		}
		
		parser = new MathEval();
		// Make sure all the default fields exist
		for (int i=0; i<PlayerStats.stat_fieldArray.size(); i++) {
			HashMap<String, String> field = PlayerStats.stat_fieldArray.get(i);
			String field_name = field.get("name");
			parser.setSymbolValue(0, field_name);
		}
		
		if (erCalcDict == null)
			erCalcDict = new HashMap<String, String>();
	}
	
	/**
	 * Evaluates each formula in stat_formulaArray order and stores the result under the field's
	 * name, so a later formula sees earlier results. Base values must be set before the call. A
	 * NaN result is stored as 0, while infinities are kept and shown by getVal as "Inf".
	 */
	public void updateCalculatedFields() {
		ArrayList<String> formula_fieldArray = PlayerStats.getFormulaArray();

		for (int i=0; i<formula_fieldArray.size(); i++) {
			String field_name = formula_fieldArray.get(i);
			
			HashMap<String, String> field = PlayerStats.getFieldList().get(field_name);
			if (field != null) {
				// evaluate this formula
				String fn = field_name;
				String ft = field.get("formula");
				double stat_res=0.0;
				try {
					stat_res = parser.evaluate(ft);
			    } catch (Exception e) {}
				if (Double.isNaN(stat_res))
					stat_res = 0;
				parser.setSymbolValue(stat_res, fn);
			}
		}
	}
	
	/**
	 * Copies a parseable "val" entry of each static definition into the parser; definitions
	 * without one are skipped.
	 */
	protected void updateFields() {
		HashMap<String, HashMap<String, String>> field_list = PlayerStats.getFieldList();
		Iterator<String> keys = field_list.keySet().iterator();
		while (keys.hasNext()) {
			String k = keys.next();
			HashMap<String, String> v = field_list.get(k);
			// If this field has a value, I want to set it on my object
			try {
				parser.setSymbolValue(Float.parseFloat(v.get("val")), k);
			} catch (Exception e) {}			
		}
	}
	
	/**
	 * Stores text only, so getIntVal and getDoubleVal never see it; used for names and ids.
	 */
	public void setStringVal(String stat_name, String value) {
		statsValues.put(stat_name, value);
	}
	
	/**
	 * Null or empty becomes "0.0"; text that is not a float is still stored, but the parser symbol
	 * keeps its old value.
	 */
	public void setVal(String stat_name, String value) {
		if (value == null || value.length() == 0)
			value = "0.0";
		statsValues.put(stat_name, value);

		try {
			parser.setSymbolValue(Float.parseFloat(value), stat_name);
		} catch (Exception e) {}
	}
	
	public void setVal(String stat_name, int value) {
		statsValues.put(stat_name, "" + value);
		parser.setSymbolValue(1.0*value, stat_name);
	}

	public void setVal(String stat_name, float value) {
		statsValues.put(stat_name, "" + value);
		parser.setSymbolValue(value, stat_name);
	}

	/**
	 * Missing or non-integer text counts as 0, so "0.0" (stored by setVal for empty input) becomes
	 * 1, and "2.5" also becomes 1.
	 */
	public void inc(String stat_name) {
		int new_value = 0;
		String val="";
		try {
			val = statsValues.get(stat_name);
			new_value = Integer.parseInt(val);
		} catch (Exception e) {}
		new_value += 1;
		statsValues.put(stat_name, "" + new_value);
		parser.setSymbolValue(1.0*new_value, stat_name);
	}

	/**
	 * Same parse rule as inc, e.g. "4" plus 3 gives "7", while "0.0" plus 3 gives "3".
	 */
	public void add(String stat_name, int value) {
		int new_value = 0;
		String val="";
		try {
			val = statsValues.get(stat_name);
			new_value = Integer.parseInt(val);
		} catch (Exception e) {}
		new_value += value;
		statsValues.put(stat_name, "" + new_value);
		parser.setSymbolValue(1.0*new_value, stat_name);
	}

	/**
	 * Reads the stored text directly, not the parser, so a calculated field's value reflects the
	 * text stored for it, not the last updateCalculatedFields result; non-integer text gives 0.
	 */
	public int getIntInternal(String stat_name) {
		int v=0;
		String s=null;
		try {
			s = (String)"";
			s = statsValues.get(stat_name);
			v = Integer.parseInt(s);
      	} catch (Exception e) {
      	}
      	return v;
	}

	/**
	 * Merges another player's stats into this one, field by field, using the first rule that
	 * applies: pit_game_score is averaged, games fields take the larger count, "min" and "max"
	 * calctype fields keep the extreme, and int base fields are summed. Calculated fields and
	 * non-int types are left alone, so call updateCalculatedFields afterwards. The team play
	 * counters are always summed.
	 */
	public void addStat(PlayerStats stats, boolean as_total) {
		teamDoublePlay += stats.teamDoublePlay;
		teamTriplePlay += stats.teamTriplePlay;
		  		
		int v1=0, v2=0;
		
		// List all the stats that are integers
		HashMap<String,HashMap<String,String>> field_list = PlayerStats.getFieldList();
		Iterator<String> keys = field_list.keySet().iterator();
		while (keys.hasNext()) {
			String k = keys.next();
			HashMap<String, String> v = field_list.get(k);
			// If this is a calc field, DON'T add it, we will ADD in the data that is used to calculate it
			// This will make sure our calculation logic is the same for the application and the aggregated stats
			// Instead, allow each child object to perform their calculations and add those fields in
			
			if (k.equalsIgnoreCase("pit_game_score")) {
				// we need to average this field in because it is a rating
				v1 = 0;
				try {
					v1 = Integer.parseInt(statsValues.get(k));
				} catch (Exception e) {
				}
				v2 = stats.getIntInternal(k);
				if (v1 != 0 && v2 != 0) {
					int av = (v1+v2)/2;
					statsValues.put(k, "" + av);
					parser.setSymbolValue(av*1.0, k);
					continue;
				}
			}

			// Without as_total, the larger count wins, e.g. 3 and 2 give 3; with as_total these
			// are summed by the int rule below.
			if (!as_total && (k.equalsIgnoreCase("bat_games") || k.equalsIgnoreCase("pit_games") || k.equalsIgnoreCase("fld_games"))) {
				// We don't want to just add these in. 
				// If this player has played in multiple games, we want to reflect that
				v1=0;
				try {
					v1 = Integer.parseInt(statsValues.get(k));
				} catch (Exception e) {
				}
				v2 = stats.getIntInternal(k);
				if (v2 > v1) {
					statsValues.put(k, "" + v2);
					parser.setSymbolValue(1.0*v2, k);
				}
				continue;
			}

			String calculated = v.get("calculated");
			String calc_type = v.get("calctype");
			// Zero counts as unset: 0 and 5 give 5, and 3 and 5 give 3.
			if	(calc_type != null && calc_type.equalsIgnoreCase("min")) {
				v2 = stats.getIntInternal(k);
				v1=0;
				try {
					v1 = Integer.parseInt(statsValues.get(k));
				} catch (Exception e) {
				}
				if ((v1==0 && v2!=0) || (v2>0 && v1>0 && v2<v1)) {
					statsValues.put(k, "" + v2);
					parser.setSymbolValue(v2, k);
				}
				continue;
			}
			// Keeps the larger value, e.g. 4 and 9 give 9.
			if	(calc_type != null && calc_type.equalsIgnoreCase("max")) {
				v2 = stats.getIntInternal(k);
				v1=0;
				try {
					v1 = Integer.parseInt(statsValues.get(k));
				} catch (Exception e) {
				}
				if (v2>v1) {
					statsValues.put(k, "" + v2);
					parser.setSymbolValue(v2, k);
				}
				continue;
			}
			if	(calculated != null && calculated.equalsIgnoreCase("true"))
				continue;
			// Only fields typed "int" are summed; "real" and string fields keep this object's
			// value.
			if (v.get("type") == null || !v.get("type").equalsIgnoreCase("int"))
				continue;
			v1=0;
			try {
				v1 = Integer.parseInt(statsValues.get(k));
			} catch (Exception e) {
			}
			v2 = stats.getIntInternal(k);
			// Plain sum, e.g. 2 hits plus 3 hits stores "5" and the symbol 5.0.
			v1 += v2;
			statsValues.put(k, "" + v1);
			parser.setSymbolValue(v1*1.0, k);
		}
	}

	/**
	 * Reads the field's current parser symbol, so calculated fields show the last
	 * updateCalculatedFields result. Unknown names, non-numeric types, NaN and evaluation errors
	 * all give 0, and the cast truncates toward zero, e.g. 2.9 gives 2 and -1.5 gives -1.
	 */
	public int getIntVal(String stat_name) {
		int v=0;
		
		HashMap<String,HashMap<String, String>> field_list = PlayerStats.getFieldList();
		HashMap<String, String> item = field_list.get(stat_name);
		if (item == null)
			return (int)0.0;
		String t = item.get("type");
		if (t != null && (t.equalsIgnoreCase("int") || t.equalsIgnoreCase("real"))) {
			try {
				double stat_val = parser.evaluate(stat_name);
    	    	if (Double.isNaN(stat_val))
    	    		stat_val = 0;
    	    	v = (int)stat_val;
					
			} catch (Exception e) {
				v=0;
			}
		}
	  	return v;
	}

	/**
	 * Returns "" for an unknown name, but a known field without a "type" entry returns null.
	 */
	public String getType(String stat_name) {
		String s="";
		HashMap<String,HashMap<String, String>> field_list = PlayerStats.getFieldList();
		HashMap<String, String> item = field_list.get(stat_name);
		if (item == null)
			return s;
		return item.get("type");
	}

	/**
	 * Returns "" for an unknown name, but a known field without a code, such as player_name,
	 * returns null.
	 */
	public String getCode(String stat_name) {
		String s="";
		HashMap<String,HashMap<String, String>> field_list = PlayerStats.getFieldList();
		HashMap<String, String> item = field_list.get(stat_name);
		if (item == null)
			return s;
		return item.get("code");
	}

	public String getGroup(String stat_name) {
		String s="";
		HashMap<String,HashMap<String, String>> field_list = PlayerStats.getFieldList();
		HashMap<String, String> item = field_list.get(stat_name);
		if (item == null)
			return s;
		return item.get("group");
	}

	/**
	 * Same lookup as getIntVal without truncation; unknown names and non-numeric types give 0.0.
	 */
	public double getDoubleVal(String stat_name) {
		double v=0.0 ;
		HashMap<String,HashMap<String, String>> field_list = PlayerStats.getFieldList();
		HashMap<String, String> item = field_list.get(stat_name);
		if (item == null)
			return v;
		String t = item.get("type");
		if (t != null && (t.equalsIgnoreCase("int") || t.equalsIgnoreCase("real"))) {
			try {
				double stat_val = parser.evaluate(stat_name);
    	    	if (Double.isNaN(stat_val))
    	    		stat_val = 0;
    	    	v = stat_val;
			} catch (Exception e) {
			}
		}
	  	return v;
	}

/*
|
|	==== decimal_precision ----------------------- : String
|	|  Real fields are formatted with the field's "dec" format string. If it isn't set the default
|	|  is %1.3f, three decimal places.
|	==== return string -----------------------------
*/

	public String getVal(String stat_name) {

		// Unknown names return "". For numeric types, any exception, including one raised by a bad
		// "dec" format, returns "-". Other types return the stored text, with null changed to "".
		String s="";
		HashMap<String,HashMap<String, String>> field_list = PlayerStats.getFieldList();
		HashMap<String, String> item = field_list.get(stat_name);

		if (item == null)
			return s;
		String t = item.get("type");
		if (t != null && (t.equalsIgnoreCase("int") || t.equalsIgnoreCase("real"))) {
			try {
				double stat_val = parser.evaluate(stat_name);
    	    	if (Double.isNaN(stat_val))
    	    		stat_val = 0;
				if (Double.isInfinite(stat_val))
				   	return "Inf";
				if (item.get("type").equalsIgnoreCase("real")) {
					String stat_dec = item.get("dec");
					if (stat_dec != null && stat_dec.length() > 0) {
						return String.format(stat_dec,stat_val);
	    			} else {
						return String.format("%1.3f",stat_val);
	    			}
				}
				// Int fields are truncated, e.g. 3.7 is shown as "3".
				return String.format("%d",(int)stat_val);
    	    			    	    	
			} catch (Exception e) {
				return "-";
			}
		}
		s = statsValues.get(stat_name);
		if (s==null)
			s = "";
	  	return s;
	}
	
	/**
	 * Always three decimals without grouping separators, e.g. 1234.5 gives "1234.500".
	 */
	public String decFormat(double f){
		DecimalFormat format=new DecimalFormat("0.000");
	    format.setGroupingUsed(false);
	    return format.format(f);
	}

	public void setGameName(String gameName) {
		this.gameName = gameName;
	}
	
	/**
	 * Inserts each entry into ordered (which may already hold items), sorted by primary and then
	 * secondary, both descending, after first refreshing that entry's calculated fields. An entry
	 * goes before the first item it beats; if it ties on both values it moves past, and it is
	 * appended if it beats none. The relative order of full ties follows HashMap iteration.
	 */
	static public void sortDictionary(HashMap<String,PlayerStats> all_stats, String primary, String secondary, ArrayList<PlayerStats> ordered) {
		// Now insert the item in the sorted location
		Iterator<String> el = all_stats.keySet().iterator();
		while (el.hasNext()) {
			String key = el.next();
			PlayerStats refStats = all_stats.get(key);
			refStats.updateCalculatedFields();
			
			boolean found=false;
			for (int i=0; i<ordered.size(); i++) {
				// Is this stat better than the one in this spot?
				double val1 = refStats.getDoubleVal(primary);
				double val2 = ordered.get(i).getDoubleVal(primary);
				if (val1 > val2) {
					ordered.add(i, refStats);
					found=true;
					break;
				}
				if (val1 == val2) {
					val1 = refStats.getDoubleVal(secondary);
					val2 = ordered.get(i).getDoubleVal(secondary);
					if (val1 > val2) {
						ordered.add(i, refStats);
						found=true;
						break;
					}
				}
			}
			if (found == false)
				ordered.add(refStats);
		}
	}

	/**
	 * Rows whose guid starts with TG_, TOTAL, TEAM_, UNKNOWN_ or OPPONENTS are taken out, the rest
	 * are sorted by CustomComparator, and the taken rows go back at the end in the order unknown,
	 * team, total, opponents.
	 */
	static public void sortArray(ArrayList<PlayerStats> all_stats, String primary, String secondary, boolean sortDescending) {
		// Remove the total, team, unknown and opponent rows because we don't want them included in the sort
		PlayerStats result_TG=null;
		PlayerStats result_team=null;
		PlayerStats result_NA=null;
		PlayerStats result_OP=null;
		// Walking backwards keeps each removal from shifting the indexes still to be visited.
		for (int i=all_stats.size()-1; i>=0; i--) {
			PlayerStats s = all_stats.get(i);
			String pguid = s.getVal("player_guid");
			if (pguid.indexOf("TG_") == 0 || pguid.indexOf("TOTAL") == 0) {
				all_stats.remove(i);
				result_TG = s;
			}
			if (pguid.indexOf("TEAM_") == 0) {
				all_stats.remove(i);
				result_team = s;
			}
			if (pguid.indexOf("UNKNOWN_") == 0) {
				all_stats.remove(i);
				result_NA = s;
			}
			if (pguid.indexOf("OPPONENTS") == 0) {
				all_stats.remove(i);
				result_OP = s;
			}
		}
		
		// Sort the list now
		HashMap<String,String> comparatorProperties = new HashMap<String,String>();
		comparatorProperties.put("primary", primary);
		comparatorProperties.put("secondary", secondary);
		// The comparator reads its settings from this map, with the descending flag encoded as "t"
		// or "f".
		comparatorProperties.put("sortDescending", sortDescending ? "t" : "f");
		
		CustomComparator comparator = new CustomComparator(comparatorProperties);
		try {
			// If the sort throws, the exception is swallowed and the special rows are still added
			// back.
			Collections.sort(all_stats, comparator);
		} catch (Exception e) {}

		// Add back on the items we removed 
		if (result_NA != null)
			all_stats.add(result_NA);
		if (result_team != null)
			all_stats.add(result_team);
		if (result_TG != null)
			all_stats.add(result_TG);
		if (result_OP != null)
			all_stats.add(result_OP);
	}

	/**
	 * player_name values are compared as M/d/yy dates when the left one contains "/" after its
	 * first character, and as plain strings otherwise. Every other field is compared as a number
	 * parsed from getVal's text. Any exception makes the pair compare equal.
	 */
	static class CustomComparator implements Comparator<PlayerStats>
	{
		private HashMap<String,String> context;
		
		CustomComparator(HashMap<String,String> context) {
			this.context = context;
		}

		/**
		 * A single static formatter shared by all comparator instances.
		 */
		static SimpleDateFormat sdf = new SimpleDateFormat("M/d/yy");

		public int compare(PlayerStats lhs, PlayerStats rhs)
		{
			try {
				String primary = context.get("primary");
				String left = lhs.getVal(primary);
				String right = rhs.getVal(primary);
				boolean is_dates = (primary.equalsIgnoreCase("player_name") && left.indexOf("/") > 0) ? true : false;
				boolean isString = primary.equalsIgnoreCase("player_name");
				boolean sortDescending = context.get("sortDescending").equalsIgnoreCase("t");
				if (is_dates) {
					try {
						Date leftDate = sdf.parse(left);
						Date rightDate = sdf.parse(right);
						if (sortDescending)
							return rightDate.compareTo(leftDate);
						else
							return leftDate.compareTo(rightDate);
					} catch (Exception ee) {
						// If either side fails to parse as a date, the pair counts as equal.
						return 0;
					}						
				}
				if (isString) {
					if (sortDescending)
						return right.compareTo(left);
					else
						return left.compareTo(right);
				}
				double left_f=0;
				double right_f=0;
				try {
					// Text that doesn't parse, such as getVal's "-", counts as 0, e.g. "0.333"
					// sorts above "-" when descending.
					left_f = Float.parseFloat(left);
				} catch (Exception ee) {
				}
				try {
					right_f = Float.parseFloat(right);
				} catch (Exception ee) {
				}
				if (sortDescending) {
					if (left_f > right_f)
						return -1;
					else if (left_f < right_f)
						return 1;
					else
						return 0;						
				} else {
					if (left_f < right_f)
						return -1;
					else if (left_f > right_f)
						return 1;
					else
						return 0;						
				}
			} catch (Exception ee) {}
			return 0;
		}
	}
	
	public void printTrace() {}

}
