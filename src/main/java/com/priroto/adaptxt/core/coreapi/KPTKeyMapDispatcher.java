/*
 * Routes keymap commands to native calls and converts between parameter objects and the native
 * side. The listing commands (GETACTIVE, GETOPEN, GETAVAILABLE), GETLAYOUT and QUERY each receive
 * a ByteBuffer, switch it to little-endian and read a leading result word. On success they decode
 * a count followed by records into KPTParamKeymapId or KPTKeymapKey objects stored on the caller's
 * parameter object, then pass a trailing handle to KPTRunCmdMemoryFreeNative, whose result becomes
 * the returned status. The other commands pass fields of the parameter objects straight to a
 * native call and map its int result. A parameter of the wrong type, including null, or an
 * unhandled command yields KPT_SC_ERROR without any native call.
 */
package com.priroto.adaptxt.core.coreapi;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class KPTKeyMapDispatcher extends KPTDispatcher {

    /**
     * Handles single-object commands: keymap is the main argument, and only OPEN and GETLAYOUT use
     * keymapop, as the object that receives the reply.
     */
    @Override
    KPTTypes.KPTStatusCode dispatch(KPTCommands.KPTCmd cmd, KPTParamBase keymap, KPTParamBase keymapop) {
        KPTTypes.KPTStatusCode rc;
        // Scratch strings reused for every decoded record; each field is assigned just before it
        // is used, so no value carries over from an earlier record.
        String lang = "";
        String script = "";
        String manufacturer = "";
        String device = "";
        int sc=KPTTypes.getSC(0);
        int resultFlag=KPTTypes.getSC(0);
        switch (cmd) {
            case KPTCMD_KEYMAP_GETACTIVE:
                // A null keymap also fails this test, so the command returns KPT_SC_ERROR without
                // reaching native code.
                if (!(keymap instanceof KPTParamKeyMapOperations)) {
                    rc = KPTTypes.KPTStatusCode.KPT_SC_ERROR;
                    break;
                }

                ByteBuffer bfActive = (ByteBuffer) KPTRunCmdKeyMapGetActiveNative();
                // Decoding assumes little-endian ints; a ByteBuffer defaults to big-endian, so
                // without this call every count and length would be misread, e.g. the bytes 01 00
                // 00 00 would give 16777216 instead of 1.
                bfActive.order(ByteOrder.LITTLE_ENDIAN);
                resultFlag = bfActive.getInt();
                // On failure nothing after the result word is read and no handle is freed; the
                // status comes from the result word alone.
                if (!KPTTypes.KPTIsResultSuccess(resultFlag)) {
                    sc=KPTTypes.getSC(resultFlag);
                    rc = KPTTypes.KPTGetStatusCode(sc);
                    break;
                }

                // Each active record is group, language id, then four strings (language, script,
                // manufacturer, device), each an int byte count followed by that many bytes. For
                // example, with a 2-byte language, a 4-byte script and empty manufacturer and
                // device strings, a record takes 4+4+6+8+4+4 = 30 bytes.
                int active_count = bfActive.getInt();
                KPTParamKeymapId[] activekmparr = new KPTParamKeymapId[active_count];
                for (int i = 0; i < active_count; i++) {
                    // Every id and KPTLanguage built in this class is tagged with the
                    // KPTCMD_KEYMAP bit number.
                    activekmparr[i] = new KPTParamKeymapId(KPTCommands.KPTCmd.KPTCMD_KEYMAP.getBitNumber());
                    activekmparr[i].setGroup(bfActive.getInt());
                    activekmparr[i].setLanguageId(bfActive.getInt());
                    int nsize_elem = bfActive.getInt();
                    byte[] word_buf = new byte[nsize_elem];
                    bfActive.get(word_buf, 0, nsize_elem);
                    // new String(byte[]) decodes with the platform default charset, so names with
                    // non-ASCII bytes depend on that charset matching the bytes sent by the native
                    // side.
                    lang = new String(word_buf);
                    nsize_elem = bfActive.getInt();
                    word_buf = new byte[nsize_elem];
                    bfActive.get(word_buf, 0, nsize_elem);
                    script = new String(word_buf);
                    // Language and script are combined into one KPTLanguage only after both
                    // strings have been read, which keeps the read order fixed.
                    activekmparr[i].setLanguage(new KPTLanguage(KPTCommands.KPTCmd.KPTCMD_KEYMAP.getBitNumber(), lang, script));
                    nsize_elem = bfActive.getInt();
                    word_buf = new byte[nsize_elem];
                    bfActive.get(word_buf, 0, nsize_elem);
                    manufacturer = new String(word_buf);
                    activekmparr[i].setManufacturer(manufacturer);
                    nsize_elem = bfActive.getInt();
                    word_buf = new byte[nsize_elem];
                    bfActive.get(word_buf, 0, nsize_elem);
                    device = new String(word_buf);
                    activekmparr[i].setDevice(device);
                }
                // The handle follows the last record, so the loop must consume every record byte
                // exactly; otherwise the handle is read from the wrong offset.
                int active_hnd = bfActive.getInt();
                KPTParamKeyMapOperations kmOp = (KPTParamKeyMapOperations) keymap;
                // With a zero count the array is empty, no record bytes are read, and the handle
                // immediately follows the count.
                kmOp.setActiveKeyMap(activekmparr, active_count);
                sc=KPTTypes.getSC(resultFlag);
                // The handle is freed only after all records are copied into Java objects; the
                // status returned is that of the free call, not of the query.
                resultFlag=KPTRunCmdMemoryFreeNative(active_hnd);
                sc=KPTTypes.getSC(resultFlag);
                rc = KPTTypes.KPTGetStatusCode(sc);
                break;
            case KPTCMD_KEYMAP_GETOPEN:
                if (!(keymap instanceof KPTParamKeyMapOperations)) {
                    rc = KPTTypes.KPTStatusCode.KPT_SC_ERROR;
                    break;
                }
                ByteBuffer bfOpen = (ByteBuffer) KPTRunCmdKeyMapGetOpenNative();
                bfOpen.order(ByteOrder.LITTLE_ENDIAN);
                resultFlag = bfOpen.getInt();
                if (!KPTTypes.KPTIsResultSuccess(resultFlag)) {
                    sc=KPTTypes.getSC(resultFlag);
                    rc = KPTTypes.KPTGetStatusCode(sc);
                    break;
                }

                int open_count = bfOpen.getInt();
                KPTParamKeymapId[] openkmparr = new KPTParamKeymapId[open_count];
                // Unlike GETACTIVE, open records put the language id first and the group last,
                // after the device string; swapping these reads would shift every later field.
                for (int i = 0; i < open_count; i++) {
                    openkmparr[i] = new KPTParamKeymapId(KPTCommands.KPTCmd.KPTCMD_KEYMAP.getBitNumber());
                    openkmparr[i].setLanguageId(bfOpen.getInt());
                    int nsize_elem = bfOpen.getInt();
                    byte[] word_buf = new byte[nsize_elem];
                    bfOpen.get(word_buf, 0, nsize_elem);
                    lang = new String(word_buf);
                    nsize_elem = bfOpen.getInt();
                    word_buf = new byte[nsize_elem];
                    bfOpen.get(word_buf, 0, nsize_elem);
                    script = new String(word_buf);
                    openkmparr[i].setLanguage(new KPTLanguage(KPTCommands.KPTCmd.KPTCMD_KEYMAP.getBitNumber(), lang, script));
                    nsize_elem = bfOpen.getInt();
                    word_buf = new byte[nsize_elem];
                    bfOpen.get(word_buf, 0, nsize_elem);
                    manufacturer = new String(word_buf);
                    openkmparr[i].setManufacturer(manufacturer);
                    nsize_elem = bfOpen.getInt();
                    word_buf = new byte[nsize_elem];
                    bfOpen.get(word_buf, 0, nsize_elem);
                    device = new String(word_buf);
                    openkmparr[i].setDevice(device);
                    // Group is the final int of each open record.
                    openkmparr[i].setGroup(bfOpen.getInt());
                }
                // The handle comes after all open records and is freed only once they are stored
                // on the operations object.
                int open_hnd = bfOpen.getInt();
                KPTParamKeyMapOperations kmOp1 = (KPTParamKeyMapOperations) keymap;
                kmOp1.setOpenKeymapIds(openkmparr, open_count);
                sc=KPTTypes.getSC(resultFlag);
                resultFlag=KPTRunCmdMemoryFreeNative(open_hnd);
                sc=KPTTypes.getSC(resultFlag);
                rc = KPTTypes.KPTGetStatusCode(sc);
                break;
            case KPTCMD_KEYMAP_GETAVAILABLE:
                if (!(keymap instanceof KPTParamKeyMapOperations)) {
                    rc = KPTTypes.KPTStatusCode.KPT_SC_ERROR;
                    break;
                }
                ByteBuffer bfAvail = (ByteBuffer) KPTRunCmdKeyMapGetAvailableNative();
                // rc is given a value here from the initial resultFlag and is assigned again on
                // every path below.
                sc=KPTTypes.getSC(resultFlag);
                rc = KPTTypes.KPTGetStatusCode(sc);
                bfAvail.order(ByteOrder.LITTLE_ENDIAN);
                resultFlag = bfAvail.getInt();
                if (!KPTTypes.KPTIsResultSuccess(resultFlag)) {
                    sc=KPTTypes.getSC(resultFlag);
                    rc = KPTTypes.KPTGetStatusCode(sc);
                    break;
                }

                // Available records use the same layout as open records: language id, four
                // length-prefixed strings, then group.
                int avail_count = bfAvail.getInt();
                KPTParamKeymapId[] availkmparr = new KPTParamKeymapId[avail_count];
                for (int i = 0; i < avail_count; i++) {
                    availkmparr[i] = new KPTParamKeymapId(KPTCommands.KPTCmd.KPTCMD_KEYMAP.getBitNumber());
                    availkmparr[i].setLanguageId(bfAvail.getInt());
                    int nsize_elem = bfAvail.getInt();
                    byte[] word_buf = new byte[nsize_elem];
                    bfAvail.get(word_buf, 0, nsize_elem);
                    lang = new String(word_buf);
                    nsize_elem = bfAvail.getInt();
                    word_buf = new byte[nsize_elem];
                    bfAvail.get(word_buf, 0, nsize_elem);
                    script = new String(word_buf);
                    availkmparr[i].setLanguage(new KPTLanguage(KPTCommands.KPTCmd.KPTCMD_KEYMAP.getBitNumber(), lang, script));
                    nsize_elem = bfAvail.getInt();
                    word_buf = new byte[nsize_elem];
                    bfAvail.get(word_buf, 0, nsize_elem);
                    manufacturer = new String(word_buf);
                    availkmparr[i].setManufacturer(manufacturer);
                    nsize_elem = bfAvail.getInt();
                    word_buf = new byte[nsize_elem];
                    bfAvail.get(word_buf, 0, nsize_elem);
                    device = new String(word_buf);
                    availkmparr[i].setDevice(device);
                    availkmparr[i].setGroup(bfAvail.getInt());
                }
                int avail_hnd = bfAvail.getInt();
                KPTParamKeyMapOperations kmOp2 = (KPTParamKeyMapOperations) keymap;
                kmOp2.setAvailKeymapIds(availkmparr, avail_count);
                sc=KPTTypes.getSC(resultFlag);
                rc = KPTTypes.KPTGetStatusCode(sc);
                // As with the other listing commands, the returned status is that of freeing the
                // handle.
                resultFlag=KPTRunCmdMemoryFreeNative(avail_hnd);
                sc=KPTTypes.getSC(resultFlag);
                rc = KPTTypes.KPTGetStatusCode(sc);
                break;
            case KPTCMD_KEYMAP_OPEN:
                // OPEN, CLOSE, DELETE, SAVE and GETLAYOUT take a KPTParamKeymapId that describes
                // one keymap.
                if (!(keymap instanceof KPTParamKeymapId)) {
                    rc = KPTTypes.KPTStatusCode.KPT_SC_ERROR;
                    break;
                }
                KPTParamKeymapId kmd = (KPTParamKeymapId) keymap;
                KPTLanguage kmdLang = kmd.getLanguage();
                // Checked after the id, so an OPEN with a valid id but a wrong reply object still
                // returns KPT_SC_ERROR with no native call.
                if (!(keymapop instanceof KPTParamKeyMapOperations)) {
                    rc = KPTTypes.KPTStatusCode.KPT_SC_ERROR;
                    break;
                }
                KPTParamKeyMapOperations kmOpReply = (KPTParamKeyMapOperations) keymapop;
                // The native int result goes through getSC before being mapped; this command reads
                // no buffer and frees no handle.
                sc=KPTRunCmdKeyMapOpenNative(kmd, kmdLang, kmOpReply);
                resultFlag=KPTTypes.getSC(sc);
                rc = KPTTypes.KPTGetStatusCode(resultFlag);
                break;
            case KPTCMD_KEYMAP_CLOSE:
                if (!(keymap instanceof KPTParamKeymapId)) {
                    rc = KPTTypes.KPTStatusCode.KPT_SC_ERROR;
                    break;
                }
                // Language and script strings come from the id's KPTLanguage, so the id must carry
                // a non-null language or this line throws NullPointerException.
                resultFlag = KPTRunCmdKeyMapCloseNative(keymap, ((KPTParamKeymapId) keymap).getLanguage().getLanguage(), ((KPTParamKeymapId) keymap).getLanguage().getScript());
                rc = KPTTypes.KPTGetStatusCode(KPTTypes.getSC(resultFlag));
                break;
            case KPTCMD_KEYMAP_DELETE:
                if (!(keymap instanceof KPTParamKeymapId)) {
                    rc = KPTTypes.KPTStatusCode.KPT_SC_ERROR;
                    break;
                }
                // Same argument pattern as CLOSE, with the same non-null language requirement.
                resultFlag = KPTRunCmdKeyMapDeleteNative(keymap, ((KPTParamKeymapId) keymap).getLanguage().getLanguage(), ((KPTParamKeymapId) keymap).getLanguage().getScript());
                rc = KPTTypes.KPTGetStatusCode(KPTTypes.getSC(resultFlag));
                break;
            case KPTCMD_KEYMAP_SAVE:
                if (!(keymap instanceof KPTParamKeymapId)) {
                    rc = KPTTypes.KPTStatusCode.KPT_SC_ERROR;
                    break;
                }
                KPTParamKeymapId kmParam_ = (KPTParamKeymapId) keymap;
                // SAVE passes the KPTLanguage object itself rather than its two strings.
                resultFlag = KPTRunCmdKeyMapSaveNative(kmParam_, kmParam_.getLanguage());
                rc = KPTTypes.KPTGetStatusCode(KPTTypes.getSC(resultFlag));
                break;
            case KPTCMD_KEYMAP_GETLAYOUT:
                if (!(keymap instanceof KPTParamKeymapId)) {
                    rc = KPTTypes.KPTStatusCode.KPT_SC_ERROR;
                    break;
                }
                if (!(keymapop instanceof KPTParamKeyMapLayout)) {
                    rc = KPTTypes.KPTStatusCode.KPT_SC_ERROR;
                    break;
                }
                // The id's language id, language, script, manufacturer, device and group are
                // passed as separate values.
                ByteBuffer bfLayout = (ByteBuffer) KPTRunCmdKeyMapGetLayoutNative(((KPTParamKeymapId) keymap).getLanguageId(), ((KPTParamKeymapId) keymap).getLanguage().getLanguage(), ((KPTParamKeymapId) keymap).getLanguage().getScript(), ((KPTParamKeymapId) keymap).getManufacturer(), ((KPTParamKeymapId) keymap).getDevice(), ((KPTParamKeymapId) keymap).getGroup());
                bfLayout.order(ByteOrder.LITTLE_ENDIAN);
                resultFlag = bfLayout.getInt();
                if (!KPTTypes.KPTIsResultSuccess(resultFlag)) {
                    sc=KPTTypes.getSC(resultFlag);
                    rc = KPTTypes.KPTGetStatusCode(sc);
                    break;
                }
                sc=KPTTypes.getSC(resultFlag);
                rc = KPTTypes.KPTGetStatusCode(sc);
                int layout_count = bfLayout.getInt();     // Layout count

                // Each layout record starts like an active record (group, language id, four
                // length-prefixed strings), and its keys follow directly after.
                for (int o = 0; o < layout_count; o++) {
                    KPTParamKeymapId kmLayout = new KPTParamKeymapId(KPTCommands.KPTCmd.KPTCMD_KEYMAP.getBitNumber());
                    kmLayout.setGroup(bfLayout.getInt());
                    kmLayout.setLanguageId(bfLayout.getInt());
                    int nsize_elem = bfLayout.getInt();
                    byte[] word_buf = new byte[nsize_elem];
                    bfLayout.get(word_buf, 0, nsize_elem);
                    lang = new String(word_buf);
                    nsize_elem = bfLayout.getInt();
                    word_buf = new byte[nsize_elem];
                    bfLayout.get(word_buf, 0, nsize_elem);
                    script = new String(word_buf);
                    kmLayout.setLanguage(new KPTLanguage(KPTCommands.KPTCmd.KPTCMD_KEYMAP.getBitNumber(), lang, script));
                    nsize_elem = bfLayout.getInt();
                    word_buf = new byte[nsize_elem];
                    bfLayout.get(word_buf, 0, nsize_elem);
                    manufacturer = new String(word_buf);
                    kmLayout.setManufacturer(manufacturer);
                    nsize_elem = bfLayout.getInt();
                    word_buf = new byte[nsize_elem];
                    bfLayout.get(word_buf, 0, nsize_elem);
                    device = new String(word_buf);
                    kmLayout.setDevice(device);

                    // The same keymapop object receives setId, setCount and setKeys once per
                    // layout, in the order the layouts appear in the buffer.
                    KPTParamKeyMapLayout kmLayOp = (KPTParamKeyMapLayout) keymapop;
                    kmLayOp.setId(kmLayout);
                    int layoutkey_count = bfLayout.getInt();    // Layout key count
                    kmLayOp.setCount(layoutkey_count);
                    // Each key record is eight ints (code, type, one int that is read and
                    // discarded, x, y, width, height, attribute count), then that many pairs of a
                    // 2-byte char and a 4-byte int; a key with 2 attributes takes 32 + 2*6 = 44
                    // bytes.
                    KPTKeymapKey[] layoutkeys = new KPTKeymapKey[layoutkey_count];
                    for (int k = 0; k < layoutkey_count; k++) {
                        int kcode = bfLayout.getInt();
                        int ktype = bfLayout.getInt();
                        // The call must stay to advance the position; without it x, y, width and
                        // height would each be read one field early.
                        bfLayout.getInt();    // skipped field
                        int kposX = bfLayout.getInt();
                        int kposY = bfLayout.getInt();
                        int kposWidth = bfLayout.getInt();
                        int kposHeight = bfLayout.getInt();
                        int keycodeattrib_count = bfLayout.getInt();    // Layout codeAttrib count
                        layoutkeys[k] = new KPTKeymapKey(kcode, ktype);
                        layoutkeys[k].setKeyPosition(kposX, kposY, kposWidth, kposHeight);
                        int[] attribi = new int[keycodeattrib_count];
                        char[] charc = new char[keycodeattrib_count];
                        for (int s = 0; s < keycodeattrib_count; s++) {
                            // getChar reads two bytes in the buffer's little-endian order, and its
                            // paired int follows immediately.
                            charc[s] = bfLayout.getChar();
                            attribi[s] = bfLayout.getInt();
                        }
                        // charc[s] and attribi[s] form one pair, so the two arrays are filled in
                        // step and share the same length.
                        layoutkeys[k].setCodeAttribMap(charc, attribi, keycodeattrib_count);
                        layoutkeys[k].setKeyPosition(kposX, kposY, kposWidth, kposHeight);
                    }
                    kmLayOp.setKeys(layoutkeys);
                }
                // The handle follows all layouts and keys, and the success status computed earlier
                // is replaced by the status of the free call.
                int layout_hnd = bfLayout.getInt();
                resultFlag = KPTRunCmdMemoryFreeNative(layout_hnd);
                rc = KPTTypes.KPTGetStatusCode(KPTTypes.getSC(resultFlag));
                break;
            case KPTCMD_KEYMAP_SETLAYOUT:
                // For SETLAYOUT keymap itself is the layout object, and keymapop is not used.
                if (!(keymap instanceof KPTParamKeyMapLayout)) {
                    rc = KPTTypes.KPTStatusCode.KPT_SC_ERROR;
                    break;
                }
                KPTKeymapKey[] keyz = ((KPTParamKeyMapLayout) keymap).getKeys();
                KPTParamKeymapId kmid = ((KPTParamKeyMapLayout) keymap).getId();
                // The count comes from getCount, not from the length of the keys array, and is
                // passed to the native call as is.
                int nK = ((KPTParamKeyMapLayout) keymap).getCount();
                resultFlag = KPTRunCmdKeyMapSetLayoutNative(kmid, kmid.getLanguage(), nK, keyz);
                rc = KPTTypes.KPTGetStatusCode(KPTTypes.getSC(resultFlag));
                break;
            case KPTCMD_KEYMAP_QUERY:
                if (!(keymap instanceof KPTParamKeyMapOperations)) {
                    rc = KPTTypes.KPTStatusCode.KPT_SC_ERROR;
                    break;
                }
                // The layout id, use-layout flag, value and search argument are all read from the
                // operations object, and that same object receives the reply.
                KPTParamKeymapId key = ((KPTParamKeyMapOperations) keymap).getLayoutId();
                ByteBuffer bfQuery = (ByteBuffer) KPTRunCmdKeyMapQueryNative(key, key.getLanguage(), ((KPTParamKeyMapOperations) keymap).isUseLayout(), ((KPTParamKeyMapOperations) keymap).getValue(), ((KPTParamKeyMapOperations) keymap).getSearch());
                bfQuery.order(ByteOrder.LITTLE_ENDIAN);
                resultFlag = bfQuery.getInt();
                if (!KPTTypes.KPTIsResultSuccess(resultFlag)) {
                    sc=KPTTypes.getSC(resultFlag);
                    rc = KPTTypes.KPTGetStatusCode(sc);
                    break;
                }
                sc=KPTTypes.getSC(resultFlag);
                rc = KPTTypes.KPTGetStatusCode(sc);
                int query_count = bfQuery.getInt();    // Query result key count
                // Each query key record is code, type, attribute count, that many char/int pairs,
                // a combined-attribute int, then x, y, width and height; a key with 1 attribute
                // takes 12 + 6 + 20 = 38 bytes.
                KPTKeymapKey[] keymapKeys = new KPTKeymapKey[query_count];

                for (int l = 0; l < query_count; l++) {
                    int kcode = bfQuery.getInt();
                    int ktype = bfQuery.getInt();
                    keymapKeys[l] = new KPTKeymapKey(kcode, ktype);
                    int atcount = bfQuery.getInt();
                    char[] charc = new char[atcount];
                    int[] attr = new int[atcount];
                    for (int s = 0; s < atcount; s++) {
                        charc[s] = bfQuery.getChar();
                        attr[s] = bfQuery.getInt();
                    }
                    keymapKeys[l].setCodeAttribMap(charc, attr, atcount);
                    // Unlike the layout reply, the key position comes after the attributes here,
                    // so the two key decoders cannot be swapped.
                    int iCombAttribLength = bfQuery.getInt();
                    keymapKeys[l].setCombAttributes(iCombAttribLength);
                    int kposX = bfQuery.getInt();
                    int kposY = bfQuery.getInt();
                    int kposWidth = bfQuery.getInt();
                    int kposHeight = bfQuery.getInt();
                    keymapKeys[l].setKeyPosition(kposX, kposY, kposWidth, kposHeight);
                }
                int query_hnd = bfQuery.getInt();
                KPTParamKeyMapOperations kmOp3 = (KPTParamKeyMapOperations) keymap;
                // The keys are stored before the handle is freed, and the returned status is that
                // of the free call.
                kmOp3.setQueryReply(keymapKeys, query_count);
                resultFlag = KPTRunCmdMemoryFreeNative(query_hnd);
                rc = KPTTypes.KPTGetStatusCode(KPTTypes.getSC(resultFlag));
                break;
            default:
                // Any command not listed above, including SETACTIVE sent through this overload, is
                // rejected.
                rc = KPTTypes.KPTStatusCode.KPT_SC_ERROR;
                break;
        }
        return rc;
    }

    @Override
    KPTTypes.KPTStatusCode dispatch(KPTCommands.KPTCmd cmd, KPTParamBase[] keymapArr, KPTParamBase[] keymapopArr) {
        KPTTypes.KPTStatusCode rc;
        int nmap = -1;
        int sc;
        switch (cmd) {
            case KPTCMD_KEYMAP_SETACTIVE:
                // instanceof checks the array's runtime component type, so a KPTParamBase[] that
                // holds KPTParamKeymapId objects is rejected, and so is a null array.
                if (!(keymapArr instanceof KPTParamKeymapId[])) {
                    rc = KPTTypes.KPTStatusCode.KPT_SC_ERROR;
                    break;
                }
                // A zero-length array passes a count of 0 and empty arrays. Every element must be
                // non-null and have a non-null language, or the loop throws NullPointerException.
                nmap = keymapArr.length;
                String[] lang = new String[nmap];
                String[] script = new String[nmap];
                String[] manufacturer = new String[nmap];
                String[] device = new String[nmap];
                int[] languageid = new int[nmap];
                int[] group = new int[nmap];

                // Index i in all six arrays describes the same keymap, so the arrays stay aligned
                // with keymapArr order.
                for (int i = 0; i < nmap; i++) {
                    lang[i] = ((KPTParamKeymapId) keymapArr[i]).getLanguage().getLanguage();
                    script[i] = ((KPTParamKeymapId) keymapArr[i]).getLanguage().getScript();
                    manufacturer[i] = ((KPTParamKeymapId) keymapArr[i]).getManufacturer();
                    device[i] = ((KPTParamKeymapId) keymapArr[i]).getDevice();
                    languageid[i] = ((KPTParamKeymapId) keymapArr[i]).getLanguageId();
                    group[i] = ((KPTParamKeymapId) keymapArr[i]).getGroup();
                }
                // nmap equals the length of every array passed, and the native int result goes
                // through getSC before being mapped to a status.
                sc = KPTRunCmdKeyMapSetActiveNative(nmap, languageid, lang, script, manufacturer, device, group);
                rc = KPTTypes.KPTGetStatusCode(KPTTypes.getSC(sc));
                break;
            default:
                rc = KPTTypes.KPTStatusCode.KPT_SC_ERROR;
                break;
        }
        return rc;
    }

}
