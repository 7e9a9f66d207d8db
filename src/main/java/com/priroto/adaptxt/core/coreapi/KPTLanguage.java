package com.priroto.adaptxt.core.coreapi;

public class KPTLanguage extends KPTParamBase{

	public static final int KPT_LANG_FILTERING = 0;
	public static final int KPT_LANG_LOOKUP = 1;
	
		
	private int mId;
	private String mLanguage;
	private int mLanguageMatch;
	private String mScript;
	
	/**
	 * Gets the id.
	 */
	public int getId() {
		return mId;
	}
	
	/**
	 * Gets the language.
	 */
	public String getLanguage() {
		return mLanguage;
	}

	/**
	 * Gets the language matching mode.
	 */
	public int getLanguageMatch() {
		return mLanguageMatch;
	}
	
	/**
	 * Gets the script associated with this language
	 */
	public String getScript(){
		return mScript;
	}
	
	private void setLanguage(String aLanguage){
		mLanguage=aLanguage;
	}
	
	public Boolean isEquals(KPTLanguage aLang){
		
		// Both language and script must be non-null on this object and on aLang. compareTo is an
		// exact, case-sensitive match. Id and matching mode are not compared.
		if ( ( mLanguage.compareTo(aLang.getLanguage()) ) == 0 ){
			if ( ( mScript.compareTo(aLang.getScript()) ) == 0 )
				return true;
			else
				return false;
		}
		else
			return false;
		
	}
	
	/**
	 * Sets the id.
	 */
	public void setId(int aId) {
		mId=aId;
	}
	
	/**
	 * Sets the language matching mode.
	 */
	public void setLanguageMatch(int aMatch) {
		mLanguageMatch=aMatch;
	}
	
	private void setScript(String aScript){
		mScript=aScript;
	}
	
	/**
	 * Creates a language with only an id.
	 */
	public KPTLanguage(int aId){
		// Language and script stay null here and their setters are private, so isEquals on such an
		// instance throws NullPointerException.
		super(aId);
	}
	
	
	/**
	 * Creates a language with an id, language and script.
	 */
	public KPTLanguage(int aId, String aLanguage, String aScript){
		super(aId);
		setLanguage(aLanguage);
		setScript(aScript);
	}
	
}
