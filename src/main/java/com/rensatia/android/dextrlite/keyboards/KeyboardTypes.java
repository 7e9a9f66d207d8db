/*
 * Defines four keyboard kinds, each tied to a numeric code from 1 to 4.
 */
package com.rensatia.android.dextrlite.keyboards;

/**
 * Keyboard types with their numeric codes
 */
@SuppressWarnings("unused")
public interface KeyboardTypes
{
    enum KeyboardType
    {
        DEXTR_KBTYPE_ALPHABET(1),
        DEXTR_KBTYPE_NUMBER(2),
        DEXTR_KBTYPE_SYMBOL(3),
        DEXTR_KBTYPE_OTHER(4);

        int code;

        KeyboardType(int code)
        {
            this.code = code;
        }

        /**
         * Only plain equality is tested, so a code such as 0 matches no constant.
         */
        public boolean matchesCode(int code)
        {
            return (this.code == code);
        }
    }
}
