/*
 * Removes the forward rules named by the command parameter from the current unit's base and stores
 * the updated unit info.
 */
package kiv.command

import kiv.kivstate.Devinfo

trait ForwardCommandparam { this: Commandparam =>

   def devinput_delete_from_forward_rules_arg(devinfo: Devinfo) : Devinfo = {
      val uinfo = devinfo.get_unitinfo
      val sysinfo1 = uinfo.unitinfosysinfo
      val base = uinfo.unitinfobase
      val del_forwardna = thenamescmdparam
      val new_base = base.del_forward_rules_to_base(del_forwardna)
      // The modified flag is set on the system info that is stored back into devinfo.
      val sysinfo = sysinfo1.setBasemodifiedp(true)
      sysinfo.restore_line
      devinfo.put_unitinfo(uinfo.setUnitinfosysinfo(sysinfo).setUnitinfobase(new_base))
   }

}
