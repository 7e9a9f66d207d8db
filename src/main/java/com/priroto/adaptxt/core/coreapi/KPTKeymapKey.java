package com.priroto.adaptxt.core.coreapi;

public class KPTKeymapKey
{
	
	/**
	 * The IS_ flags occupy separate bits from 0x8000 to 0x80000. MULTITAP is bit 0x1, and
	 * PRESS_HOLD is 0, meaning that bit is clear.
	 */
	public static final  int KPT_KEYITEM_IS_DIGIT = 0x00040000;
	public static final  int KPT_KEYITEM_IS_LOWER = 0x00010000;
	public static final  int KPT_KEYITEM_IS_MULTITAP = 0x0001;
	public static final  int KPT_KEYITEM_IS_PRESS_HOLD = 0x0000;
	public static final  int KPT_KEYITEM_IS_PUNCT = 0x00020000;
	public static final  int KPT_KEYITEM_IS_SPACE = 0x00080000;
	public static final  int KPT_KEYITEM_IS_UPPER = 0x00008000;
	private int [] mAttrs;
	private char [] mCodes;
	private int mHeight;
	
	private int mId;
	
	/**
	 * Gets the id.
	 */
	public int getId(){
		return mId;
	}
	
	private int mItemCount;
	
	/**
	 * Return the number of mapping items defined for the key.
	 */
	public int getItemCount(){
		return mItemCount;
	}
	
	private int mVId;
	private int mWidth;
	private int mX;
	private int mY;
	
	/**
	 * @param id
	 * @param vid
	 */
	public KPTKeymapKey(int id, int vid){
		mId=id;
		mVId=vid;
		mItemCount=0;
		
	}
	
	private int mCombAttributes;
	
	/**
	 * Return secondary attributes of a key.
	 */
	public int getCombAttributes(){
		return mCombAttributes;
	}
	
	public int getVId(){
		return mVId;
	}
	
	/**
	 * Returns true if this key is equal to another.
	 */
	public boolean isEqual(KPTKeymapKey other){
		// other must be non-null. Before any codes are set, both item counts are 0 and the loop
		// compares nothing.
		if (this.mId!=other.getId() || this.mVId!=other.getVId()) return false;
		if (this.mX!=other.mX || this.mY!=other.mY || this.mHeight!=other.mHeight ||this.mWidth!=other.mWidth) return false;
		if (this.mItemCount==other.getItemCount()){
			for (int i=0;i<mItemCount;i++)
				if (this.mCodes[i]!=other.mCodes[i] ||this.mAttrs[i]!=other.mAttrs[i]) return false;
		} else return false;
		return true;
			
	}
	
	/**
	 * Set keymap key code and attributes.
	 */
	public void setCodeAttribMap(char[] cChar, int[] attr, int num){
		// cChar and attr must each hold at least num entries, or the copy throws
		// ArrayIndexOutOfBoundsException. A negative num throws NegativeArraySizeException. The
		// arrays are copied, so later changes to the caller's arrays do not reach this key.
		mCodes =new char[num];
		mAttrs=new int[num];
		mItemCount=0;
		for (int i=0; i<num; i++){
			mCodes[i]=cChar[i];
			mAttrs[i]=attr[i];
			++mItemCount;
		}
			
	}

	/**
	 * Set the secondary attributes of a key.
	 */
	public void setCombAttributes(int combAttributes){
		mCombAttributes = combAttributes;
	}
	
	/**
	 * Set the key position, dimensions periphery.
	 */
	public void setKeyPosition(int x, int y, int h, int w){
		mX=x;
		mY=y;
		mHeight=h;
		mWidth=w;
	}
}
