/*
 * Runs package commands for the core engine: it lists installed packages, lists packages available
 * in a directory, installs, and uninstalls. For the two list commands, a native call returns a
 * little-endian ByteBuffer. The method reads a result code and a package count from it, then each
 * package with its components, then a trailing memory handle. It stores the decoded array on the
 * input parameter object and passes the handle back to native code to free the buffer. Install and
 * uninstall just convert the native result into a status code.
 */
package com.priroto.adaptxt.core.coreapi;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * This class is used to Handle Package related queries. In this Class Only Package related Commands are executed
 */
public class KPTPackageDispatcher extends KPTDispatcher {

    /**
     * Returns KPT_SC_ERROR straight away when inParams is not a KPTParamPackageInfo, and also when
     * it is null, since instanceof is false for null. outParams is never read, and every result is
     * written back onto inParams.
     */
    @Override
    KPTTypes.KPTStatusCode dispatch(KPTCommands.KPTCmd cmd, KPTParamBase inParams, KPTParamBase outParams) {
        // Holds the status byte that KPTTypes.getSC pulls out of each native result before it is
        // mapped to a KPTStatusCode.
        byte status;
        if (false == (inParams instanceof KPTParamPackageInfo)) {
            return KPTTypes.KPTStatusCode.KPT_SC_ERROR;
        } else {
            switch (cmd) {
                case KPTCMD_PACKAGE_GETINSTALLED:
                    // The native call returns the installed-package list serialized as one buffer,
                    // which is then walked strictly in order with relative get calls.
                    Buffer packageBufferdata = (Buffer) KPTRunCmdPackageGetInstalledNative();
                    ByteBuffer packageBuffer = (ByteBuffer) packageBufferdata;
                    packageBufferdata = null;
                    // The byte order must be set before the first getInt; otherwise every length
                    // and count would be read big-endian and the walk would go out of step at
                    // once.
                    packageBuffer.order(ByteOrder.LITTLE_ENDIAN);
                    // The buffer begins with the native result code; the package data after it is
                    // only meaningful when that code reports success.
                    int result = packageBuffer.getInt();
                    // On failure the method returns before reading any package data or the memory
                    // handle, so inParams is left unchanged.
                    if (!KPTTypes.KPTIsResultSuccess(result)) {
                            status = KPTTypes.getSC(result);
                            return KPTTypes.KPTGetStatusCode(status);
                    }
                    int numOfPackages;
                    // The package count sizes the array; a count of 0 gives an empty array and the
                    // loop reads nothing.
                    numOfPackages = packageBuffer.getInt();
                    KPTPackage[] packages = new KPTPackage[numOfPackages];
                    for(int pkgIndex=0;pkgIndex < numOfPackages; pkgIndex++) {
                        packages[pkgIndex] = new KPTPackage();
                        // Each installed package is laid out as an int id, then a length-prefixed
                        // name, then a component count and that many components.
                        int packageid = packageBuffer.getInt();
                        packages[pkgIndex].setPackageId(packageid);
                        int packageNameLength = packageBuffer.getInt();
                        // Names are stored as a 4-byte length followed by that many bytes. They
                        // are decoded with the platform default charset because new String(byte[])
                        // is given no charset.
                        byte[] packageNameBuffer = new byte[packageNameLength];
                        packageBuffer.get(packageNameBuffer,0,packageNameLength);
                        String packageName = new String(packageNameBuffer);
                        packages[pkgIndex].setPackageName(packageName);
                        int numofcomponents = packageBuffer.getInt();
                        packages[pkgIndex].setNumComponents(numofcomponents);
                        KPTPackageComponentInfo[] components = new KPTPackageComponentInfo[numofcomponents];
                        for (int compIndex = 0; compIndex < numofcomponents; compIndex++) {
                            // Each component starts with three ints (index, type, state), followed
                            // by two length-prefixed strings: language name, then language code.
                            int cindex = packageBuffer.getInt();
                            int ctype = packageBuffer.getInt();
                            int cstate = packageBuffer.getInt();
                            int clangNamelength = packageBuffer.getInt();
                            byte[] clangName = new byte[clangNamelength];
                            packageBuffer.get(clangName, 0, clangNamelength);
                            String clangNameStr = new String(clangName);
                            int cLangCodelength = packageBuffer.getInt();
                            byte[] cLangCode = new byte[cLangCodelength];
                            packageBuffer.get(cLangCode, 0, cLangCodelength);
                            String cLangCodeStr = new String(cLangCode);
                            KPTLanguage clang = new KPTLanguage(1,
                                    clangNameStr,cLangCodeStr);
                            // The check below reads the extra flag byte only when the component
                            // type is 2, because && short-circuits. Components of any other type
                            // carry no flag byte, and if the byte is not 1 nothing more is read
                            // for that component.
                            components[compIndex] = new KPTPackageComponentInfo(cindex,ctype,cstate,clang);
                            // dictionary components may carry extra dictionary details
                            if ((ctype == 2) && (packageBuffer.get()==1)) {
                                // Reads a 4-byte field and discards it, only to step past it
                                // before the dictionary id.
                                packageBuffer.getInt();
                                int did = packageBuffer.getInt();
                                int ddictNamelength = packageBuffer.getInt();
                                byte[] ddictName = new byte[ddictNamelength];
                                packageBuffer.get(ddictName, 0, ddictNamelength);
                                String ddictNameStr = new String(ddictName);

                                int ddictPathlength = packageBuffer.getInt();
                                // Unlike the other strings, the dictionary path is stored as
                                // UTF-16 code units. It is read through a char view that starts at
                                // the current position and keeps the little-endian order set
                                // earlier. The view does not move this buffer's position, so the
                                // next line skips two bytes per char; a length of 10 advances the
                                // position by 20.
                                String path = packageBuffer.asCharBuffer().toString().substring(0, ddictPathlength);
                                packageBuffer.position(packageBuffer.position() + (ddictPathlength * 2));

                                // The dictionary language has its own numeric id, which is set on
                                // the KPTLanguage after construction, followed by the usual pair
                                // of length-prefixed name and code.
                                int ddictLangID = packageBuffer.getInt();
                                int ddictLangNamelength = packageBuffer.getInt();
                                byte[] ddictLangName = new byte[ddictLangNamelength];
                                packageBuffer.get(ddictLangName, 0, ddictLangNamelength);
                                String ddictLangNameStr = new String(ddictLangName);
                                int ddictLangCodelength = packageBuffer.getInt();
                                byte[] ddictLangCode = new byte[ddictLangCodelength];
                                packageBuffer.get(ddictLangCode, 0, ddictLangCodelength);
                                String ddictLangCodeStr = new String(ddictLangCode);

                                KPTLanguage ddictLang = new KPTLanguage(1,
                                        ddictLangNameStr,ddictLangCodeStr);
                                ddictLang.setId(ddictLangID);
                                // Three ints follow the dictionary language: the counted-up-to
                                // value, the word count, and the reserved slot count.
                                int ddictcountedupto = packageBuffer.getInt();
                                int dnumOfWords = packageBuffer.getInt();
                                int dreservedSlots = packageBuffer.getInt();
                                // Single-byte flags count as true only when greater than zero.
                                // Bytes are signed, so a value of 0x80 or above reads as negative
                                // and gives false.
                                Boolean isDictionaryInUserPackage = (packageBuffer.get()>0);
                                int dmaxWordLength = packageBuffer.getInt();
                                Boolean dIsUserDictionary = (packageBuffer.get()>0);

                                KPTParamDictionary pdict = new KPTParamDictionary(1);

                                // The state fields and the identity fields go into the
                                // KPTParamDictionary through two separate setters before it is
                                // attached to the component.
                                pdict.setDictState(dnumOfWords, dreservedSlots,
                                        isDictionaryInUserPackage, dmaxWordLength, dIsUserDictionary);
                                pdict.setDictInfo(did,ddictNameStr,path,ddictLang,ddictcountedupto );
                                components[compIndex].setExtraDictionary(pdict);
                            }
                        }
                        // The components are attached only after all of them are decoded, so the
                        // array always has numofcomponents slots.
                        packages[pkgIndex].setComponents(components);
                    }
                    // The last int in the buffer, after every package, is the native memory
                    // handle, so it is only found if every earlier field was consumed exactly.
                    int pmemhandle = packageBuffer.getInt();
                    ((KPTParamPackageInfo)inParams).setInstalledPackages(packages);
                    ((KPTParamPackageInfo)inParams).setNumInstalledPackages(numOfPackages);

                    status = KPTTypes.getSC(result);

                    KPTTypes.KPTGetStatusCode(status);
                    // Frees the native memory behind the buffer using the handle. The status
                    // returned is taken from this free call, not from the earlier query result.
                    result = KPTRunCmdMemoryFreeNative(pmemhandle);

                    status = KPTTypes.getSC(result);
                    return KPTTypes.KPTGetStatusCode(status);
                // Follows the same layout as the installed list, except that available packages
                // have no leading package id.
                case KPTCMD_PACKAGE_GETAVAILABLE:

                    // The directory to scan comes from the caller through the parameter object and
                    // is passed directly to the native query.
                    String packageDirPath = ((KPTParamPackageInfo)inParams).getPackageDirPath();

                    packageBufferdata = (Buffer) KPTRunCmdPackageGetAvailableNative(packageDirPath);
                    packageBuffer = (ByteBuffer) packageBufferdata;
                    packageBufferdata = null;
                    packageBuffer.order(ByteOrder.LITTLE_ENDIAN);
                    // The local variables from the previous case are reused here; each is
                    // reassigned before it is read, so no values carry over.
                    result = packageBuffer.getInt();
                    if (!KPTTypes.KPTIsResultSuccess(result)) {
                        status = KPTTypes.getSC(result);
                        return KPTTypes.KPTGetStatusCode(status);
                    }
                    numOfPackages = packageBuffer.getInt();
                    packages = new KPTPackage[numOfPackages];
                    for(int pkgIndex=0;pkgIndex < numOfPackages; pkgIndex++) {
                        packages[pkgIndex] = new KPTPackage();
                        // There is no getInt for a package id here, so each available package
                        // begins directly with its name length.
                        int packageNameLength = packageBuffer.getInt();
                        byte[] packageNameBuffer = new byte[packageNameLength];
                        packageBuffer.get(packageNameBuffer,0,packageNameLength);
                        String packageName = new String(packageNameBuffer);
                        packages[pkgIndex].setPackageName(packageName);
                        int numofcomponents = packageBuffer.getInt();
                        packages[pkgIndex].setNumComponents(numofcomponents);
                        KPTPackageComponentInfo[] components = new KPTPackageComponentInfo[numofcomponents];
                        for (int compIndex = 0; compIndex < numofcomponents; compIndex++) {
                            int cindex = packageBuffer.getInt();
                            int ctype = packageBuffer.getInt();
                            int cstate = packageBuffer.getInt();
                            int clangNamelength = packageBuffer.getInt();
                            byte[] clangName = new byte[clangNamelength];
                            packageBuffer.get(clangName, 0, clangNamelength);
                            String clangNameStr = new String(clangName);
                            int cLangCodelength = packageBuffer.getInt();
                            byte[] cLangCode = new byte[cLangCodelength];
                            packageBuffer.get(cLangCode, 0, cLangCodelength);
                            String cLangCodeStr = new String(cLangCode);
                            KPTLanguage clang = new KPTLanguage(1,
                                    clangNameStr,cLangCodeStr);
                            // As in the installed case, only type-2 components can be followed by
                            // a flag byte and dictionary record, and it is parsed field for field
                            // the same way.
                            components[compIndex] = new KPTPackageComponentInfo(cindex,ctype,cstate,clang);
                            // dictionary components may carry extra dictionary details
                            if ((ctype == 2) && (packageBuffer.get()==1)) {
                                packageBuffer.getInt();
                                int did = packageBuffer.getInt();
                                int ddictNamelength = packageBuffer.getInt();
                                byte[] ddictName = new byte[ddictNamelength];
                                packageBuffer.get(ddictName, 0, ddictNamelength);
                                String ddictNameStr = new String(ddictName);

                                int ddictPathlength = packageBuffer.getInt();
                                // The path is again read as little-endian UTF-16 through a char
                                // view, with the position advanced manually by twice the char
                                // count.
                                String path = packageBuffer.asCharBuffer().toString().substring(0, ddictPathlength);
                                packageBuffer.position(packageBuffer.position() + (ddictPathlength * 2));

                                int ddictLangID = packageBuffer.getInt();
                                int ddictLangNamelength = packageBuffer.getInt();
                                byte[] ddictLangName = new byte[ddictLangNamelength];
                                packageBuffer.get(ddictLangName, 0, ddictLangNamelength);
                                String ddictLangNameStr = new String(ddictLangName);
                                int ddictLangCodelength = packageBuffer.getInt();
                                byte[] ddictLangCode = new byte[ddictLangCodelength];
                                packageBuffer.get(ddictLangCode, 0, ddictLangCodelength);
                                String ddictLangCodeStr = new String(ddictLangCode);

                                KPTLanguage ddictLang = new KPTLanguage(1,
                                        ddictLangNameStr,ddictLangCodeStr);
                                ddictLang.setId(ddictLangID);
                                int ddictcountedupto = packageBuffer.getInt();
                                int dnumOfWords = packageBuffer.getInt();
                                int dreservedSlots = packageBuffer.getInt();
                                // Flags are bytes compared with > 0, so only values from 1 to 127
                                // count as true.
                                Boolean isDictionaryInUserPackage = (packageBuffer.get()>0);
                                int dmaxWordLength = packageBuffer.getInt();
                                Boolean dIsUserDictionary = (packageBuffer.get()>0);

                                KPTParamDictionary pdict = new KPTParamDictionary(1);

                                pdict.setDictState(dnumOfWords, dreservedSlots,
                                        isDictionaryInUserPackage, dmaxWordLength, dIsUserDictionary);
                                pdict.setDictInfo(did,ddictNameStr,path,ddictLang,ddictcountedupto );
                                components[compIndex].setExtraDictionary(pdict);
                            }
                        }
                        packages[pkgIndex].setComponents(components);
                    }
                    // The memory handle again sits after the last package and is needed to release
                    // the native buffer below.
                    pmemhandle = packageBuffer.getInt();
                    ((KPTParamPackageInfo)inParams).setAvailPackages(packages);
                    ((KPTParamPackageInfo)inParams).setNumAvailPackages(numOfPackages);

                    status = KPTTypes.getSC(result);

                    KPTTypes.KPTGetStatusCode(status);
                    // The native buffer is released only on this success path; the status returned
                    // reflects this free call.
                    result = KPTRunCmdMemoryFreeNative(pmemhandle);

                    status = KPTTypes.getSC(result);
                    return KPTTypes.KPTGetStatusCode(status);
                // Install hands the whole parameter object to native code, which reads whatever
                // install fields it needs.
                case KPTCMD_PACKAGE_INSTALL:
                    result = KPTRunCmdPackageInstallNative((KPTParamPackageInfo)inParams);
                    status = KPTTypes.getSC(result);
                    return KPTTypes.KPTGetStatusCode(status);
                case KPTCMD_PACKAGE_UNINSTALL:
                    // Uninstall passes only the package id taken from the parameter object.
                    result = KPTRunCmdPackageUnInstallNative(((KPTParamPackageInfo)inParams).getPkgIdToUninstall());
                    status = KPTTypes.getSC(result);
                    return KPTTypes.KPTGetStatusCode(status);
                // Any other command reaching this class is reported as KPT_SC_ERROR without
                // calling native code.
                default:
                    return KPTTypes.KPTStatusCode.KPT_SC_ERROR;
            }
        }
    }

}
