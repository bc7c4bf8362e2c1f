/* Native engine stand-in: libAVEAndroid.so, loaded at boot before libTNT.so; it holds nothing. */
