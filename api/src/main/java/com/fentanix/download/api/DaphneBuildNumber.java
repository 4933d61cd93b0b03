/*
 * Wraps a build number string that must start with "dap" and offers a five-character prefix
 * compatibility check and an ordering that returns one of three constants.
 */
package com.fentanix.download.api;

class DaphneBuildNumber
{
    // Constant fields to help track the return value for compareTo
    static final int IS_SAME_BUILD = 0;
    static final int IS_LESSER_BUILD = -1;
    static final int IS_HIGHER_BUILD = 1;
    
    private static final String DAPHNE_PREFIX = "dap";
    
    // Have a magic number to help with the retrieval of the first five characters of the build number string.
    private static final int DAP_XXX_END_INDEX = 5;
    
    private String buildNumberAsString;
    
    /**
     * A null argument fails with NullPointerException from startsWith; a missing prefix with
     * IllegalArgumentException.
     */
    static DaphneBuildNumber getInstance (String buildNumber)
    {
        //The build number must start with "dap". 
        if (!buildNumber.startsWith(DAPHNE_PREFIX)) {
            throw new IllegalArgumentException();
        }
        
        return new DaphneBuildNumber(buildNumber);
    }
    
    DaphneBuildNumber (String buildNumber)
    {
        init(buildNumber);
    }
    
    private void init(String buildNumber)
    {
        this.buildNumberAsString = buildNumber;
    }
    
    public String toString()
    {
        return this.buildNumberAsString;
    }
    
    /**
     * Compatible when the other number starts with this number's first five characters, e.g.
     * "dap52.100" and "dap52.7" share "dap52"; this number needs at least five characters or
     * substring throws.
     */
    boolean isCompatibleWith(DaphneBuildNumber daphneBuildNumber)
    {
        return daphneBuildNumber.toString().startsWith(this.toString().substring(0,DAP_XXX_END_INDEX));
    }
    
    /**
     * Compares the shared prefix lexicographically, then lets the longer string win a tie, which
     * matches the sign of a plain String.compareTo; for example "dap52.9" against "dap52.10"
     * compares '9' to '1' and returns IS_HIGHER_BUILD.
     */
    int compareTo(DaphneBuildNumber daphneBuildNumber)
    {
        int comparison;
        int thisLength = this.toString().length();
        int thatLength = daphneBuildNumber.toString().length();
        int commonLength ;
        
        commonLength = (thisLength <= thatLength) ? thisLength : thatLength;

        comparison = this.toString().substring(0, commonLength).compareTo(daphneBuildNumber.toString().substring(0, commonLength));
        
        if (comparison > 0 || (comparison == 0 && thisLength > thatLength))
        {
            return IS_HIGHER_BUILD;
        }
        else if (comparison < 0 || (comparison == 0 && thisLength < thatLength))
        {
            return IS_LESSER_BUILD;
        }
        else
        {
            return IS_SAME_BUILD;
        }
    }
}
