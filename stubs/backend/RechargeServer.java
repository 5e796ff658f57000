/*
 * Stand-in for the app's backend, its recharge account part: the pay-level service
 * "net.ihago.money.api.paylevel", keeping the recharge account page's bottom tabs (each with its
 * menu) and its banner, and answering from them.
 */
package backend;

import java.util.ArrayList;
import java.util.List;

import net.ihago.money.api.paylevel.GetRechargeDescriptionReq;
import net.ihago.money.api.paylevel.GetRechargeDescriptionRes;
import net.ihago.money.api.paylevel.ListRechargeTabInfoReq;
import net.ihago.money.api.paylevel.ListRechargeTabInfoRes;
import net.ihago.money.api.paylevel.RechargeBottomTabInfo;
import net.ihago.money.api.paylevel.RechargeColorText;
import net.ihago.money.api.paylevel.RechargeMenuInfo;
import net.ihago.money.api.paylevel.RechargeTabInfo;

public final class RechargeServer {
    private final List<RechargeBottomTabInfo> mTabs = new ArrayList<>();
    private GetRechargeDescriptionRes mBanner;

    RechargeServer(Backend backend) {
        backend.on(ListRechargeTabInfoReq.class, (uid, req) -> {
            synchronized (this) {
                return new ListRechargeTabInfoRes.Builder().tab_list(new ArrayList<>(mTabs)).build();
            }
        });
        backend.on(GetRechargeDescriptionReq.class, (uid, req) -> {
            synchronized (this) {
                if (mBanner == null) {
                    throw new Backend.Error(404, "no banner");
                }
                return mBanner;
            }
        });
    }

    /** Adds a bottom tab: a link, or (menu given as name, url, name, url...) a menu of links. */
    public synchronized void addTab(String name, String url, String... menu) {
        List<RechargeMenuInfo> items = new ArrayList<>();
        for (int i = 0; i + 1 < menu.length; i += 2) {
            items.add(new RechargeMenuInfo.Builder().item_name(menu[i]).item_url(menu[i + 1]).build());
        }
        mTabs.add(new RechargeBottomTabInfo.Builder()
                .tab_info(new RechargeTabInfo.Builder().tab_name(name).tab_url(url).build())
                .menu_infos(items).build());
    }

    /** Sets the banner: its text, where a tap leads, and words to replace (key, value, colour triples). */
    public synchronized void setBanner(String text, String jumpUrl, String... colorTexts) {
        List<RechargeColorText> colors = new ArrayList<>();
        for (int i = 0; i + 2 < colorTexts.length; i += 3) {
            colors.add(new RechargeColorText.Builder().key(colorTexts[i]).value(colorTexts[i + 1]).color(colorTexts[i + 2]).build());
        }
        mBanner = new GetRechargeDescriptionRes.Builder().text(text).jump_url(jumpUrl).color_texts(colors).build();
    }
}
