/*
 * Routes suggestion-engine commands from the dispatcher to native calls and converts each native
 * result into a KPTStatusCode. Configuration and selection commands pass their parameters to
 * native code and map the returned code's status byte. Fetching suggestions is the complex path.
 * Native code returns a little-endian buffer, which is read in order into a set number, a list of
 * entries and a trailing memory tag. That tag is then freed through a second native call.
 */
package com.priroto.adaptxt.core.coreapi;

import static com.priroto.adaptxt.core.coreapi.KPTTypes.KPTGetStatusCode;
import static com.priroto.adaptxt.core.coreapi.KPTTypes.getSC;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import com.priroto.adaptxt.core.coreapi.KPTCommands.KPTCmd;
import com.priroto.adaptxt.core.coreapi.KPTTypes.KPTStatusCode;

/**
 * Class to dispatch commands for the SuggestionEngine Module
 */
public class KPTSuggestionEngineDispatcher extends KPTDispatcher{

	/** 
	 * @param cmd  Enumerated command index, of type \ref KPTCommands.KPTCmd.
	 * @param paramIn Command input parameters.
	 * @param paramOut Command output parameter, specific to command \em cmd.
	 * @return Status and completion code of type \ref KPTTypes.KPTStatusCode for request
	 * @brief Dispatches request to appropriate function based on the command.
	 *
	 */
	@Override
	KPTStatusCode dispatch(KPTCmd cmd, KPTParamBase paramIn,
			KPTParamBase paramOut) {
		// Returned unchanged when the command matches no case or a type check on paramIn fails.
		KPTStatusCode returnStatusCode = KPTStatusCode.KPT_SC_ERROR;
		switch (cmd) {
			case KPTCMD_SUGGS_GETSUGGESTIONS: {
				if (paramIn instanceof KPTParamSuggestion)
				{					
					ByteBuffer suggResult =	(ByteBuffer) KPTRunCmdSuggestionsGetSuggestionsNative(((KPTParamSuggestion) paramIn).getSuggestionRequestTag());
					// The buffer's fields are little-endian, so the byte order is set before any
					// int is read.
					suggResult.order(ByteOrder.LITTLE_ENDIAN);
					
					// The first int is a combined result code. It decides whether the rest of the
					// buffer is parsed at all.
					int resultValue = suggResult.getInt();
					
					if(KPTTypes.KPTIsResultSuccess(resultValue)){
					
						byte status = KPTTypes.getSC(resultValue);
						KPTStatusCode getSuggStatusCode =  KPTGetStatusCode(status);
						
						int suggestionSet = suggResult.getInt();
						
						((KPTParamSuggestion) paramIn).setSuggestionSet(suggestionSet);
						
						// The entry count sizes the array. Each entry follows as id, type, length,
						// one unused int, and then length UTF-16 characters.
						int numberOfEntries = suggResult.getInt();
						KPTSuggEntry[] suggestionEntrys = new KPTSuggEntry[numberOfEntries];
						
						for(int i = 0; i < numberOfEntries; ++i) { 
							suggestionEntrys[i] = new KPTSuggEntry();
							int suggestionID = suggResult.getInt();
							suggestionEntrys[i].setSuggestionId(suggestionID);
							int suggestionType = suggResult.getInt();
							suggestionEntrys[i].setSuggestionType(suggestionType);
							int suggeestionLength = suggResult.getInt();
							suggestionEntrys[i].setSuggestionLength(suggeestionLength);
							// skip the next int field
							suggResult.getInt();
							// The char view starts at the current position and runs over all
							// remaining bytes. Only the first length characters belong to this
							// entry.
							String suggestionStringBuf = suggResult.asCharBuffer().toString();
							String nativeString = suggestionStringBuf.substring(0, suggeestionLength);
							// advance past the UTF-16 characters of the string
							((Buffer) suggResult).position(nativeString.length()*2 + suggResult.position());
							suggestionEntrys[i].setSuggestionString(nativeString);
						}
						// The trailing int identifies native memory that holds the result. It is
						// read only after all entries have been consumed.
						int suggestionTag = suggResult.getInt();
						((KPTParamSuggestion) paramIn).setSuggestionEntries(suggestionEntrys);
						((KPTParamSuggestion) paramIn ).setCount(numberOfEntries);
						
						int freeTagSatus = KPTRunCmdMemoryFreeNative(suggestionTag);
						// The status returned on success comes from the free call, which replaces
						// the status taken from the suggestion result.
						getSuggStatusCode =  KPTGetStatusCode(getSC(freeTagSatus));
						
						returnStatusCode = getSuggStatusCode;
					}
					else{
						// On failure no further fields are read, and the result code's status is
						// returned.
						byte status = KPTTypes.getSC(resultValue);
						KPTStatusCode getSuggStatusCode =  KPTGetStatusCode(status);
						returnStatusCode = getSuggStatusCode;
					}					
				}				
				break;
			}
			
			case KPTCMD_SUGGS_SETCONFIG: {				
				if (paramIn instanceof KPTParamSuggestionConfig) {
					// This is the only command here that hands both paramIn and paramOut to native
					// code.
					int setConfig = KPTRunCmdSuggestionsSetConfigNative(paramIn, paramOut);
					byte status = KPTTypes.getSC(setConfig);
					KPTStatusCode setCongigStatusCode =  KPTGetStatusCode(status);
					
					returnStatusCode = setCongigStatusCode;
				} 
				break;
			}
			
			case KPTCMD_SUGGS_GETCONFIG: {
				if (paramIn instanceof KPTParamSuggestionConfig) {
					int getConfig = KPTRunCmdSuggestionsGetConfigNative(paramIn);
					byte status = KPTTypes.getSC(getConfig);
					KPTStatusCode getCongigStatusCode =  KPTGetStatusCode(status);
					
					returnStatusCode = getCongigStatusCode;
				}
				break;
			}
			
			case KPTCMD_SUGGS_SELECTLANGUAGES: {
				if (paramIn instanceof KPTParamSuggestionConfig) {
					int[] languageIds = ((KPTParamSuggestionConfig) paramIn).getLanguageId();
					int numberOfLang = ((KPTParamSuggestionConfig) paramIn).getNumLanguages();
					
					int selectLang = KPTRunCmdSuggestionsSelectLanguagesNative(languageIds,numberOfLang);
					
					byte status = KPTTypes.getSC(selectLang);
					KPTStatusCode selectLangStatusCode = KPTGetStatusCode(status);
					
					returnStatusCode = selectLangStatusCode;
				}
				break;
			}
			
			case KPTCMD_SUGGS_SELECTDICTIONARIES: {
				// If paramIn is not a KPTParamSuggestionConfig, the native call still runs, with a
				// null id array and a count of zero.
				int[] componentId = null;
				int componentCount  = 0;
				if (paramIn instanceof KPTParamSuggestionConfig) {
					componentId = ((KPTParamSuggestionConfig) paramIn).getComponentId();
					componentCount = ((KPTParamSuggestionConfig) paramIn).getNumComponents();

				}
				int selectDict = KPTRunCmdSuggestionsSelectDictionariesNative(componentId,componentCount);
				byte status = KPTTypes.getSC(selectDict);
				KPTStatusCode selectLangStatusCode = KPTGetStatusCode(status);
				
				returnStatusCode = selectLangStatusCode;
				
				break;
			}
						
		}
		
		return returnStatusCode;
	
	}
}
