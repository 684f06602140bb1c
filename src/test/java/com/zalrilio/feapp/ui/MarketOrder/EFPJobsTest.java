package com.zalrilio.feapp.ui.MarketOrder;

import com.zalrilio.feapp.ControlManager;
import com.zalrilio.feapp.StandInClient;
import com.zalrilio.stubs.app.AppServer;

import java.math.BigDecimal;
import java.nio.file.Files;
import java.nio.file.Paths;
import javax.swing.JTable;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import static com.zalrilio.feapp.StandInClient.*;
import static com.zalrilio.feapp.ui.MarketOrder.OrderTestSupport.*;
import static org.junit.Assert.*;

/**
 * The EFP job as a client of a branch that shows EFPs reaches it: the server's EFP of the day
 * (a data line of the app server) in the EFP view with its EFP price and P/L, in the Trading Log
 * as an EFP row and in the Liquidation list with its EFP status.
 */
public class EFPJobsTest {
    private static StandInClient client;
    private static ControlManager cm;

    @BeforeClass
    public static void login() throws Exception {
        client = new StandInClient("efp", "urlAnnouncementHost=http://localhost:" + freePort() + "/");
        cm = client.login("efp1", "efp123");
    }

    @AfterClass
    public static void stop() {
        if (client != null) client.stop();
    }

    @Test
    public void theServersEFPIsListedInTheEFPViewTradingLogAndLiquidation() throws Exception {
        // efp|client code|market|side|size|open price|EFP price
        String[] efp = null;
        // If several lines match, the last one wins. If none match, efp stays null and the parse
        // below throws.
        for (String line : Files.readAllLines(Paths.get(AppServer.DATA_FILE)))
            if (line.startsWith("efp|C006|")) efp = line.split("\\|");
        int market = Integer.parseInt(efp[2]);
        BigDecimal open = new BigDecimal(efp[5]), price = new BigDecimal(efp[6]);
        // settled by EFP at the EFP price: P/L = (EFP price - open price) x size x contract size, negated for a sell
        BigDecimal pl = price.subtract(open).multiply(new BigDecimal(efp[4]))
                .multiply(new BigDecimal(cm.getProductParam("C006", market).getContractSize()));
        // Side "1" is a sell. Example: open 1.1000, EFP 1.1050, size 2, contract size 1000 gives
        // 0.0050 x 2 x 1000 = 10, so a sell shows -10.
        if (efp[3].equals("1")) pl = pl.negate();

        view(client, "EFP");
        JTable view = table(client.app.getMainFrame(), PanelEFP.class);
        // The row is matched on the exact text of the EFP price, so it must be formatted the way
        // the view shows it.
        int row = row(view, column(view, client.rs.t("EFP Price")), price.toPlainString());
        // The views show P/L with two decimals. setScale(2) without a rounding mode throws if the
        // product needs more decimals.
        assertEquals(pl.setScale(2).toPlainString(), String.valueOf(view.getValueAt(row, column(view, client.rs.t("EFP P/L")))));

        view(client, "Trading Log");
        JTable log = table(client.app.getMainFrame(), PanelTradingLog.class);
        row = row(log, column(log, client.rs.t("Type")), client.rs.t("EFP"));
        assertEquals(price.toPlainString(), String.valueOf(log.getValueAt(row, column(log, client.rs.t("Execute Price")))));

        view(client, "Liquidation");
        JTable liquidation = table(client.app.getMainFrame(), PanelLiquidation.class);
        row = row(liquidation, column(liquidation, client.rs.t("EFP Status")), client.rs.t("EFP"));
        assertEquals(pl.setScale(2).toPlainString(), String.valueOf(liquidation.getValueAt(row, column(liquidation, client.rs.t("P/L")))));
    }
}
