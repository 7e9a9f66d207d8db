/*
 * Maps each core command to a fixed integer code through the nested KPTCmd enum. Commands are
 * grouped by subsystem: each group has a base entry whose value is a multiple of 20, and its
 * commands take consecutive values starting at base plus one. Callers read a code through
 * getBitNumber.
 */
package com.priroto.adaptxt.core.coreapi;

public class KPTCommands {

    /**
     * Enum to assign command bit field values to each command.
     *
     */
    public enum KPTCmd {
        //The commands are grouped in value ranges that avoid the use of 0.

        KPTCMD_CONFIG(20),
        /**
         * Sub-commands count up from the group base, here 21 and 22 from 20; a new command must
         * keep its value below the next group's base so the ranges do not overlap.
         */
        KPTCMD_CONFIG_GETLOCKINGSTATE(21),
        KPTCMD_CONFIG_SETLOCKINGSTATE(22),

        KPTCMD_DICT(40),
        KPTCMD_DICT_GETLIST(41),
        KPTCMD_DICT_GETLANGLIST(42),
        KPTCMD_DICT_GETSTATE(43),
        KPTCMD_DICT_SETSTATES(44),

        KPTCMD_ERROR(60),
        KPTCMD_ERROR_POPSTACK(61),
        KPTCMD_ERROR_CLEARSTACK(62),

        /**
         * This group runs from 81 to 94, the longest run below 100, leaving 95 to 99 free before
         * the keymap base.
         */
        KPTCMD_INPUTMGR(80),
        KPTCMD_INPUTMGR_INSERTCHAR(81),
        KPTCMD_INPUTMGR_INSERTSTRING(82),
        KPTCMD_INPUTMGR_INSERTSUGG(83),
        KPTCMD_INPUTMGR_SYNCTOSUGG(84),
        KPTCMD_INPUTMGR_REMOVE(85),
        KPTCMD_INPUTMGR_RESET(86),
        KPTCMD_INPUTMGR_REPLACECONTENTS(87),
        KPTCMD_INPUTMGR_GETCURRWORD(88),
        KPTCMD_INPUTMGR_UPDATECURRWORD(89),
        KPTCMD_INPUTMGR_GETCURSOR(90),
        KPTCMD_INPUTMGR_MOVECURSOR(91),
        KPTCMD_INPUTMGR_GETCONFIG(92),
        KPTCMD_INPUTMGR_SETCONFIG(93),
        KPTCMD_INPUTMGR_GETIPINFO(94),

        KPTCMD_KEYMAP(100),
        KPTCMD_KEYMAP_GETOPEN(101),
        KPTCMD_KEYMAP_GETAVAILABLE(102),
        KPTCMD_KEYMAP_GETACTIVE(103),
        KPTCMD_KEYMAP_SETACTIVE(104),
        KPTCMD_KEYMAP_DELETE(105),
        KPTCMD_KEYMAP_OPEN(106),
        KPTCMD_KEYMAP_CLOSE(107),
        KPTCMD_KEYMAP_SAVE(108),
        KPTCMD_KEYMAP_GETLAYOUT(109),
        KPTCMD_KEYMAP_SETLAYOUT(110),
        KPTCMD_KEYMAP_QUERY(111),

        KPTCMD_LEARN(120),
        KPTCMD_LEARN_GETOPTIONS(121),
        KPTCMD_LEARN_SETOPTIONS(122),
        KPTCMD_LEARN_CONTENTS(123),
        KPTCMD_LEARN_BUFFER(124),


        /**
         * No group uses the bases 140 or 160, so values 125 to 179 are unassigned.
         */
        KPTCMD_COMPONENTS(180),
        KPTCMD_COMPONENTS_GETAVAILABLE(181),
        KPTCMD_COMPONENTS_GETLOADED(182),
        KPTCMD_COMPONENTS_LOAD(183),
        KPTCMD_COMPONENTS_UNLOAD(184),

        KPTCMD_OUTPUT(220),
        KPTCMD_OUTPUT_GETOPTIONS(221),
        KPTCMD_OUTPUT_SETOPTIONS(222),
        KPTCMD_OUTPUT_GETCATEGORIES(223),
        KPTCMD_OUTPUT_SETCATEGORIES(224),
        KPTCMD_OUTPUT_GETLOGGINGSTATE(225),
        KPTCMD_OUTPUT_SETLOGGINGSTATE(226),
        KPTCMD_OUTPUT_MODIFYINDENT(227),
        KPTCMD_OUTPUT_ENABLEOUTPUT(228),
        KPTCMD_OUTPUT_DISABLEOUTPUT(229),
        KPTCMD_OUTPUT_ADDCUSTOMOUTPUT(230),
        KPTCMD_OUTPUT_REMOVECUSTOMOUTPUT(231),
        KPTCMD_OUTPUT_WRITE(232),

        KPTCMD_PACKAGE(240),
        KPTCMD_PACKAGE_INSTALL(241),
        KPTCMD_PACKAGE_GETAVAILABLE(242),
        KPTCMD_PACKAGE_GETINSTALLED(243),
        KPTCMD_PACKAGE_UNINSTALL(244),

        /**
         * This group spans 261 to 277; the bases 280 and 300 are unused, so nothing is assigned
         * between 278 and 319.
         */
        KPTCMD_PERSONAL(260),
        KPTCMD_PERSONAL_OPENVIEW(261),
        KPTCMD_PERSONAL_VIEWPAGE(262),
        KPTCMD_PERSONAL_CLOSEVIEW(263),
        KPTCMD_PERSONAL_GETENTRYCOUNT(264),
        KPTCMD_PERSONAL_COMMITWORDS(265),
        KPTCMD_PERSONAL_ADDWORDS(266),
        KPTCMD_PERSONAL_EDITWORD(267),
        KPTCMD_PERSONAL_REMOVEWORDS(268),
        KPTCMD_PERSONAL_REMOVEALLWORDS(269),
        KPTCMD_PERSONAL_GETIDFORWORD(270),
        KPTCMD_PERSONAL_GETIDSFORTAG(271),
        KPTCMD_PERSONAL_GETTAGFORWORD(272),
        KPTCMD_PERSONAL_GETWORDFORID(273),
        KPTCMD_PERSONAL_EXPORTTOFILE(274),
        KPTCMD_PERSONAL_IMPORTFROMFILE(275),
        KPTCMD_PERSONAL_GETCONFIG(276),
        KPTCMD_PERSONAL_SETCONFIG(277),

        KPTCMD_SUGGS(320),
        KPTCMD_SUGGS_GETSUGGESTIONS(321),
        KPTCMD_SUGGS_GETCONFIG(322),
        KPTCMD_SUGGS_SETCONFIG(323),
        KPTCMD_SUGGS_SELECTLANGUAGES(324),
        KPTCMD_SUGGS_SELECTDICTIONARIES(325),

        KPTCMD_PROFILE(360),
        KPTCMD_PROFILE_SAVE(361),
        KPTCMD_PROFILE_RELOAD(362);


        /**
         * Holds the value exactly as written in the constant list, not shifted into a mask, so
         * getBitNumber returns 83 for KPTCMD_INPUTMGR_INSERTSUGG.
         */
        private int mBit;

        /**
         * Enum constructors are implicitly private, so these values can only come from the
         * constant list above.
         */
        KPTCmd(int bit) {
            mBit = bit;
        }

        public int getBitNumber() {
            return mBit;
        }
    }

}
