package stub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Map;

import org.junit.Test;

/** The calculation rules the screens rest on, where a wrong band or order gives a wrong figure. */
public class StandInRulesTest {

	private static Map<String, String> p(String... pairs) {
		Map<String, String> m = new java.util.HashMap<String, String>();
		for (int i = 0; i < pairs.length; i += 2) {
			m.put(pairs[i], pairs[i + 1]);
		}
		return m;
	}

	private static JsonObject json(String text) {
		return JsonParser.parseString(text).getAsJsonObject();
	}

	@Test
	public void feeBandsAreCumulative() {
		assertEquals(50, StandInServer.acceptance(10_000), 1e-9);
		assertEquals(2300, StandInServer.acceptance(100_000), 1e-9);
		assertEquals(13_800, StandInServer.acceptance(1_000_000), 1e-9);
		assertEquals(191_800, StandInServer.acceptance(30_000_000), 1e-6);
		assertEquals("[申请支付令费：766.67元]", StandInServer.applicationFee(p("typeId", "2", "amount", "100000")).toString());
		assertEquals("[申请执行费：50.00元]", StandInServer.applicationFee(p("typeId", "1", "amount", "9000")).toString());
	}

	@Test
	public void preservationFeeIsCappedAt5000() {
		assertEquals(30, StandInServer.preservation(500), 1e-9);
		assertEquals(1020, StandInServer.preservation(100_000), 1e-9);
		assertEquals(1520, StandInServer.preservation(200_000), 1e-9);
		assertEquals(5000, StandInServer.preservation(2_000_000), 1e-9);
	}

	@Test
	public void counselFeeHasAMinimumAnAreaFactorAndAComplexFactorWhereTheAreaAllows() {
		assertEquals(16_500, StandInServer.counsel(200_000.0, StandInServer.area("1"), true), 1e-9);
		assertEquals(9900, StandInServer.counsel(200_000.0, StandInServer.area("2"), true), 1e-9);
		assertEquals(2400, StandInServer.counsel(10_000.0, StandInServer.area("3"), false), 1e-9);
		assertEquals("[刑事案件律师费：9,000.00元, 地区：上海]",
				StandInServer.counselFee(p("areaId", "2", "typeId", "2", "complex", "false")).toString());
		assertThrows(StandInServer.Refused.class,
				() -> StandInServer.counselFee(p("areaId", "1", "typeId", "1", "amount", "abc")));
	}

	@Test
	public void datesAcrossMonthEndsAndLeapYears() {
		assertEquals("{year=0, month=0, day=29, totalDays=29}",
				StandInServer.dateDiff(p("start", "2024-1-31", "end", "2024-2-29")).toString());
		assertEquals("{year=0, month=11, day=30, totalDays=365}",
				StandInServer.dateDiff(p("start", "2024-2-29", "end", "2025-2-28")).toString());
		assertEquals("{year=1, month=0, day=1, totalDays=366}",
				StandInServer.dateDiff(p("start", "2024-2-29", "end", "2025-2-28", "includeStartDate", "true")).toString());
		assertThrows(StandInServer.Refused.class, () -> StandInServer.dateDiff(p("start", "2024-3-1", "end", "2024-2-1")));
		assertEquals("2024-2-29", StandInServer.calDate(p("date", "2024-1-31", "operation", "+", "month", "1", "year", "")));
		assertEquals("2025-2-28", StandInServer.calDate(p("date", "2024-2-29", "operation", "+", "year", "1")));
		assertEquals("2024-2-29", StandInServer.calDate(p("date", "2024-3-1", "operation", "-", "day", "1")));
		assertEquals("2026-12-21", StandInServer.appealPeriod(p("date", "2026-12-4", "period", "15")));
		assertEquals("2026-12-21", StandInServer.appealPeriod(p("date", "2026-12-5", "period", "15")));
		assertEquals("2026-12-22", StandInServer.appealPeriod(p("date", "2026-12-7", "period", "15")));
	}

	@Test
	public void interestByMultipleOrRate() {
		Map<String, Object> byMultiple = StandInServer.generalInterest(p("amount", "100000", "start", "2023-1-1",
				"end", "2024-1-1", "multiple", "2"));
		assertEquals("8,700.00元", byMultiple.get("interest"));
		assertEquals("108,700.00元", byMultiple.get("total"));
		assertEquals("24,000.00元", StandInServer.generalInterest(p("amount", "100000", "start", "2023-1-1",
				"end", "2024-1-1", "rate", "0.24")).get("interest"));
	}

	@Test
	public void aPerformanceLowersTheUnpaidAmountFromItsDate() {
		Map<String, Object> r = StandInServer.overdueInterest(p("amount", "100000", "start", "2024-1-1",
				"end", "2024-1-31"), json("{performings:[{date:'2024-1-11',amount:'40000'}]}"));
		assertEquals("60,000.00元", r.get("principal"));
		assertEquals("385.00元", r.get("interest"));
		assertEquals(2, ((java.util.List<?>) r.get("details")).size());
	}

	@Test
	public void repaymentPaysInterestFirstPrincipalFirstOrAsAgreed() {
		String borrow = "{date:'2023-1-1',amount:'100000',repay:false,rate:'0.1'}";
		Map<String, Object> interestFirst = StandInServer.caseInterest(p("end", "2024-1-1"), json("{performings:["
				+ borrow + ",{date:'2024-1-1',amount:'10000',repay:true,interestPrior:true}]}"));
		assertEquals("100,000.00元", interestFirst.get("principal"));
		assertEquals("0.00元", interestFirst.get("interest"));
		Map<String, Object> principalFirst = StandInServer.caseInterest(p("end", "2024-1-1"), json("{performings:["
				+ borrow + ",{date:'2024-1-1',amount:'10000',repay:true,interestPrior:false}]}"));
		assertEquals("90,000.00元", principalFirst.get("principal"));
		assertEquals("10,000.00元", principalFirst.get("interest"));
		Map<String, Object> agreed = StandInServer.caseInterest(p("end", "2024-1-1"), json("{performings:["
				+ borrow + ",{date:'2024-1-1',repay:true,principal:'30000',interest:'4000'}]}"));
		assertEquals("76,000.00元", agreed.get("total"));
	}
}
