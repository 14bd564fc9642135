package app.devices;

import app.core.PageId;

/**
 * A fragment representing the display preferences page.
 */
public final class DisplayPrefFragment
   extends PrefPageFragment
{
//region Constructor

   public DisplayPrefFragment()
   {
      // There are no overrides. The page consists only of the XML the base class loads for
      // PageId.Display.
      super(PageId.Display);
   }

//endregion
}
