// Stand-in host: its licence source, which like any licence server here always refuses: it gives
// no licence. Part of the host that runs the plug-in here, not of the plug-in.
package standin;

import com.atlassian.extras.api.ProductLicense;
import com.atlassian.extras.api.ProductLicenseSource;
import com.google.common.collect.ImmutableList;

public class RefusingLicenseSource implements ProductLicenseSource
{
    public Iterable<ProductLicense> getProductLicenses()
    {
        return ImmutableList.of();
    }
}
