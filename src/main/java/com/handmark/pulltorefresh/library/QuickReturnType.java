package com.handmark.pulltorefresh.library;

/**
 * enums like what a header/footer means to the Quick Return view
 * 
 */
public enum QuickReturnType
{
        /**
         * BOTH stands for header and footer at once; the other constants are separate modes.
         */
        HEADER, FOOTER, BOTH, GOOGLE_PLUS, TWITTER
}
