package com.priroto.adaptxt.core.coreapi;

import com.priroto.adaptxt.core.coreapi.KPTCommands.KPTCmd;
import com.priroto.adaptxt.core.coreapi.KPTTypes.KPTStatusCode;

/**
 * Class that holds KPTCore native framework method signatures.
 */
public class KPTCore {

    private static boolean isLibraryLoaded = false;

    static {

        try {
        	android.util.Log.e("KPT", "Loading kptframeworkv2 library");
            System.out.println("Library loading started ...\n");
            // The flag is set before the load and cleared again in either catch block, so it stays
            // true only if loadLibrary returned normally.
            isLibraryLoaded = true;
            System.loadLibrary("kptframeworkv2");
        } catch (UnsatisfiedLinkError e) {
        	android.util.Log.e("KPT", "Loading kptframeworkv2 library Failed. 1"+e.getMessage());
            System.out.println("Native code library failed to load.\n"
                    + e);
            isLibraryLoaded = false;
        } catch (Exception e) {
        	android.util.Log.e("KPT", "Loading kptframeworkv2 library Failed. 2"+e.getMessage());
            System.out.println("Native code library failed to load.\n"
                    + e);
            isLibraryLoaded = false;
        }
    }

    /**
     * Dispatcher type ids run from 1 to 12. getDispatcherType returns 0 for any command not
     * listed, and that value selects the base KPTDispatcher.
     */
    private final int KPTDISPATCH_COMPONENT = 1;
    private final int KPTDISPATCH_CONFIG = 2;
    private final int KPTDISPATCH_DICTIONARY = 3;
    private final int KPTDISPATCH_ERRORMGT = 4;
    private final int KPTDISPATCH_INPUTMGT = 5;
    private final int KPTDISPATCH_KEYMAPPING = 6;
    private final int KPTDISPATCH_LEARNING = 7;
    private final int KPTDISPATCH_OUTPUT = 8;
    private final int KPTDISPATCH_PKGMGT = 9;
    private final int KPTDISPATCH_PDICT = 10;
    private final int KPTDISPATCH_SUGG = 11;
    private final int KPTDISPATCH_PROFILE = 12;

    private KPTFrameWork 		mFrameWork;
    private KPTDispatcher 		mDispatcher;


    private native int KPTFwkCancelCmdNative();
    private native int KPTFwkCreateNative(Object handle);
    private native int KPTFwkDestroyNative();
    private native int KPTFwkGetLockNative(int lockTimeout);
    private native int KPTFwkGetVersionNative(short[] version);
    private native int KPTFwkReleaseAllocNative();
    private native int KPTFwkReleaseLockNative();


    public KPTCore() {

    	// Runs on every construction, before any method here converts a native result into a
    	// KPTStatusCode.
    	KPTTypes.KPTTypesMap();
    }

    /**
     * Method used to cancel KPTCore command requested, this
     * is generally called from a thread other than the one in
     * KPTFwkRunCmd
     */
    public KPTStatusCode KPTFwkCancelCmd() {
        return KPTTypes.KPTGetStatusCode(KPTTypes.getSC(KPTFwkCancelCmdNative()));
    }

    /**
     * Method that creates the KPTCore framework and, on success, reads
     * the KPTCore version into the framework object.
     * @param port Core data type size for the integer type on the platform.
     * @param sizeport Core data size type for the size_t type on the platform.
     * @param defaultPackageName Default package name for the framework.
     * @param OutputRequired Whether output is required.
     * 
     */
    public KPTStatusCode KPTFwkCreate(int port, int sizeport,
    							String defaultPackageName, boolean OutputRequired){

    	// The framework object is replaced on every call, and its init items are what the native
    	// create receives.
    	KPTInitItemsForFrameWork handle = new KPTInitItemsForFrameWork(port, sizeport);
    	mFrameWork = new KPTFrameWork(handle, defaultPackageName, OutputRequired);
        KPTStatusCode sc = KPTTypes.KPTGetStatusCode(KPTTypes.getSC(KPTFwkCreateNative(mFrameWork.getinititems())));

        // The version is queried only after a successful create. When it is queried, the returned
        // status is the version query's status, not the create status.
        if (sc == KPTStatusCode.KPT_SC_SUCCESS){
        	// The version is read into four shorts and stored on the framework object in index
        	// order 0 to 3.
        	short[] version = new short[4];
            sc = KPTTypes.KPTGetStatusCode(KPTTypes.getSC(KPTFwkGetVersionNative(version)));
            mFrameWork.setVersion(version[0], version[1], version[2], version[3]);
        }
    	return sc;
    }

    /**
     * Method used to terminate KPTCore.
     */
    public KPTStatusCode KPTFwkDestroy() {
        return KPTTypes.KPTGetStatusCode(KPTTypes.getSC(KPTFwkDestroyNative()));
    }

    /**
     * Method used to acquire the KPTCore lock.
     * @param timeOutValue Amount of time to wait for the lock
     * to become available.
     */
    public KPTStatusCode KPTFwkGetLock(int timeOutValue) {
        return KPTTypes.KPTGetStatusCode(KPTTypes.getSC(KPTFwkGetLockNative( timeOutValue)));
    }

    /**
     * Method that must be called to get the KPTCore version.
     *
     * @param handle KPTFrameWork object that receives the version.
     */
    public KPTStatusCode KPTFwkGetVersion(KPTFrameWork handle) {

    	// setVersion is called whatever status the native call returns.
    	short[] version = new short[4];
        KPTStatusCode sc = KPTTypes.KPTGetStatusCode(KPTTypes.getSC(KPTFwkGetVersionNative(version)));
        handle.setVersion(version[0], version[1], version[2], version[3]);
        return sc;
    }

	/**
     * Method used to release allocations held by KPTCore.
     */
    public KPTStatusCode KPTFwkReleaseAlloc() {
        return KPTTypes.KPTGetStatusCode(KPTTypes.getSC(KPTFwkReleaseAllocNative()));
    }

    /**
     * Method used to release the KPTCore lock.
     */
    public KPTStatusCode KPTFwkReleaseLock() {
        return KPTTypes.KPTGetStatusCode(KPTTypes.getSC(KPTFwkReleaseLockNative()));
    }

    /**
     * Method used to run a KPTCore command with key input and response.
     *
     * @param cmd Command To Be issued
     * @param params Input passed to KPTCore.
     * @param response Object containing the command response details.
     */
    public synchronized KPTStatusCode KPTFwkRunCmd(KPTCommands.KPTCmd cmd, KPTParamBase params, KPTParamBase response ) {
    	// A new dispatcher is built for every command, and none is reused across calls.
    	mDispatcher = getdispatcherFactory(cmd);
    	return mDispatcher.dispatch(cmd, params, response);
    }

    /**
     * Method used to run a KPTCore command with response and no key input.
     *
     * @param cmd Command To Be issued
     * @param response Object containing the command response details.
     */
    public synchronized KPTStatusCode KPTFwkRunCmd(KPTCommands.KPTCmd cmd, KPTParamBase response) {
    	mDispatcher = getdispatcherFactory(cmd);
    	// The same object is passed as both input and response, so the command reads its input
    	// from the object it writes its result into.
    	return mDispatcher.dispatch(cmd, response, response);
    }

    /**
     * Method used to run a KPTCore command with key input and response.
     *
     * @param cmd Command To Be issued
     * @param vKeyInput Virtual Key input to be passed to KPTCore.
     * @param response Object containing the command response details.
     */
    public synchronized KPTStatusCode KPTFwkRunCmd(KPTCommands.KPTCmd cmd, KPTParamBase vKeyInput, KPTParamBase[] response) {
    	mDispatcher = getdispatcherFactory(cmd);
    	return mDispatcher.dispatch(cmd, vKeyInput, response);
    }

    /**
     * Method used to run a KPTCore command with multiple key input and response.
     *
     * @param cmd Command To Be issued
     * @param vKeyInputs Array of Virtual Key input to be passed to KPTCore.
     * @param response Object containing the command response details.
     */
    public synchronized KPTStatusCode KPTFwkRunCmd(KPTCommands.KPTCmd cmd, KPTParamBase[] vKeyInputs, KPTParamBase[] response) {
    	mDispatcher = getdispatcherFactory(cmd);
    	return mDispatcher.dispatch(cmd, vKeyInputs, response);
    }

    /**
     * Both the group command and each of its sub-commands map to the same dispatcher type.
     */
    private int getDispatcherType(KPTCmd cmd) {
    	switch (cmd) {
		case KPTCMD_COMPONENTS:
		case KPTCMD_COMPONENTS_GETAVAILABLE:
		case KPTCMD_COMPONENTS_GETLOADED:
		case KPTCMD_COMPONENTS_LOAD:
		case KPTCMD_COMPONENTS_UNLOAD:
			return KPTDISPATCH_COMPONENT;

		case KPTCMD_CONFIG:
		case KPTCMD_CONFIG_GETLOCKINGSTATE:
		case KPTCMD_CONFIG_SETLOCKINGSTATE:
			return KPTDISPATCH_CONFIG;

		case KPTCMD_DICT:
		case KPTCMD_DICT_GETLIST:
		case KPTCMD_DICT_GETLANGLIST:
		case KPTCMD_DICT_GETSTATE:
		case KPTCMD_DICT_SETSTATES:
			return KPTDISPATCH_DICTIONARY;

		case KPTCMD_ERROR:
		case KPTCMD_ERROR_POPSTACK:
		case KPTCMD_ERROR_CLEARSTACK:
			return KPTDISPATCH_ERRORMGT;

		case KPTCMD_INPUTMGR:
		case KPTCMD_INPUTMGR_INSERTCHAR:
		case KPTCMD_INPUTMGR_INSERTSTRING:
		case KPTCMD_INPUTMGR_INSERTSUGG:
		case KPTCMD_INPUTMGR_SYNCTOSUGG:
		case KPTCMD_INPUTMGR_REMOVE:
		case KPTCMD_INPUTMGR_RESET:
		case KPTCMD_INPUTMGR_REPLACECONTENTS:
		case KPTCMD_INPUTMGR_GETCURRWORD:
		case KPTCMD_INPUTMGR_UPDATECURRWORD:
		case KPTCMD_INPUTMGR_GETCURSOR:
		case KPTCMD_INPUTMGR_MOVECURSOR:
		case KPTCMD_INPUTMGR_GETCONFIG:
		case KPTCMD_INPUTMGR_SETCONFIG:
		case KPTCMD_INPUTMGR_GETIPINFO:
			return KPTDISPATCH_INPUTMGT;

		case KPTCMD_KEYMAP:
		case KPTCMD_KEYMAP_GETOPEN:
		case KPTCMD_KEYMAP_GETAVAILABLE:
		case KPTCMD_KEYMAP_GETACTIVE:
		case KPTCMD_KEYMAP_SETACTIVE:
		case KPTCMD_KEYMAP_DELETE:
		case KPTCMD_KEYMAP_OPEN:
		case KPTCMD_KEYMAP_CLOSE:
		case KPTCMD_KEYMAP_SAVE:
		case KPTCMD_KEYMAP_GETLAYOUT:
		case KPTCMD_KEYMAP_SETLAYOUT:
		case KPTCMD_KEYMAP_QUERY:
			return KPTDISPATCH_KEYMAPPING;

		case KPTCMD_LEARN:
		case KPTCMD_LEARN_GETOPTIONS:
		case KPTCMD_LEARN_SETOPTIONS:
		case KPTCMD_LEARN_CONTENTS:
		case KPTCMD_LEARN_BUFFER:
			return KPTDISPATCH_LEARNING;

		case KPTCMD_OUTPUT:
		case KPTCMD_OUTPUT_GETOPTIONS:
		case KPTCMD_OUTPUT_SETOPTIONS:
		case KPTCMD_OUTPUT_GETCATEGORIES:
		case KPTCMD_OUTPUT_SETCATEGORIES:
		case KPTCMD_OUTPUT_GETLOGGINGSTATE:
		case KPTCMD_OUTPUT_SETLOGGINGSTATE:
		case KPTCMD_OUTPUT_MODIFYINDENT:
		case KPTCMD_OUTPUT_ENABLEOUTPUT:
		case KPTCMD_OUTPUT_DISABLEOUTPUT:
		case KPTCMD_OUTPUT_ADDCUSTOMOUTPUT:
		case KPTCMD_OUTPUT_REMOVECUSTOMOUTPUT:
		case KPTCMD_OUTPUT_WRITE:
			return KPTDISPATCH_OUTPUT;

		case KPTCMD_PACKAGE:
		case KPTCMD_PACKAGE_INSTALL:
		case KPTCMD_PACKAGE_GETAVAILABLE:
		case KPTCMD_PACKAGE_GETINSTALLED:
		case KPTCMD_PACKAGE_UNINSTALL:
			return KPTDISPATCH_PKGMGT;

		case KPTCMD_PERSONAL:
		case KPTCMD_PERSONAL_OPENVIEW:
        case KPTCMD_PERSONAL_VIEWPAGE:
		case KPTCMD_PERSONAL_CLOSEVIEW:
		case KPTCMD_PERSONAL_GETENTRYCOUNT:
		case KPTCMD_PERSONAL_COMMITWORDS:
		case KPTCMD_PERSONAL_ADDWORDS:
        case KPTCMD_PERSONAL_EDITWORD:
		case KPTCMD_PERSONAL_REMOVEWORDS:
		case KPTCMD_PERSONAL_REMOVEALLWORDS:
		case KPTCMD_PERSONAL_GETIDFORWORD:
		case KPTCMD_PERSONAL_GETIDSFORTAG:
		case KPTCMD_PERSONAL_GETTAGFORWORD:
        case KPTCMD_PERSONAL_GETWORDFORID:
		case KPTCMD_PERSONAL_EXPORTTOFILE:
		case KPTCMD_PERSONAL_IMPORTFROMFILE:
		case KPTCMD_PERSONAL_GETCONFIG:
		case KPTCMD_PERSONAL_SETCONFIG:
			return KPTDISPATCH_PDICT;

		case KPTCMD_SUGGS:
		case KPTCMD_SUGGS_GETSUGGESTIONS:
		case KPTCMD_SUGGS_SELECTLANGUAGES:
		case KPTCMD_SUGGS_SELECTDICTIONARIES:
		case KPTCMD_SUGGS_GETCONFIG:
		case KPTCMD_SUGGS_SETCONFIG:
			return KPTDISPATCH_SUGG;

		case KPTCMD_PROFILE:
		case KPTCMD_PROFILE_SAVE:
		case KPTCMD_PROFILE_RELOAD:
			return KPTDISPATCH_PROFILE;

		default:
			break;
		}

    	// Reached for any command without a case above. 0 matches no KPTDISPATCH constant, so the
    	// factory's default branch is taken.
    	return 0;
    }

    /**
     * Maps a command to a new dispatcher instance through its numeric dispatcher type.
     */
    private KPTDispatcher getdispatcherFactory(KPTCmd cmd) {
    	KPTDispatcher dispatcher = null;
    	int type = getDispatcherType(cmd);

    	switch (type) {
		case KPTDISPATCH_COMPONENT:
			dispatcher = new KPTComponentDispatcher();
			break;

		case KPTDISPATCH_CONFIG:
			dispatcher = new KPTConfigDispatcher();
			break;

		case KPTDISPATCH_DICTIONARY:
			dispatcher = new KPTDictionaryDispatcher();
			break;

		case KPTDISPATCH_ERRORMGT:
			dispatcher = new KPTComponentDispatcher();
			break;

		case KPTDISPATCH_INPUTMGT:
			dispatcher = new KPTInputManagerDispatcher();
			break;

		case KPTDISPATCH_KEYMAPPING:
			dispatcher = new KPTKeyMapDispatcher();
			break;

		case KPTDISPATCH_LEARNING:
			dispatcher = new KPTLearningDispatcher();
			break;

		case KPTDISPATCH_OUTPUT:
			dispatcher = new KPTOutputDispatcher();
			break;

		case KPTDISPATCH_PKGMGT:
			dispatcher = new KPTPackageDispatcher();
			break;

		case KPTDISPATCH_PDICT:
			dispatcher = new KPTPersonalDictDispatcher();
			break;

		case KPTDISPATCH_SUGG:
			dispatcher = new KPTSuggestionEngineDispatcher();
			break;

		case KPTDISPATCH_PROFILE:
			dispatcher = new KPTProfileDispatcher();
			break;

		// Commands with type 0 are handled by the base KPTDispatcher.
		default:
			dispatcher = new KPTDispatcher();
			break;
		}

    	return dispatcher;
    }
}
