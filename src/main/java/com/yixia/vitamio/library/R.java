package com.yixia.vitamio.library;

public class R{
    public static final class raw{
        public static final int libarm=0x7f050000;
        public static final int pub=0x7f050001;
    }
}
