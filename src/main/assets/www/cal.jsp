<!DOCTYPE html>
<html>
<head><meta charset="utf-8"><title>moon</title></head>
<body>
<script>
// Moon's day in its cycle (1 = new moon, up to 30) for ?year=Y&month=M&day=D, sent to the app.
function moonDay(y, m, d) {
    var synodic = 29.530588853;
    // Day numbers since 1970; 2000-01-06 18:14 UTC was a new moon.
    var newMoon = Date.UTC(2000, 0, 6, 18, 14) / 864e5;
    var age = (Date.UTC(y, m - 1, d, 12) / 864e5 - newMoon) % synodic;
    if (age < 0) age += synodic;
    return Math.min(30, Math.floor(age) + 1);
}

var q = {};
location.search.substring(1).split('&').forEach(function (p) {
    var kv = p.split('=');
    q[kv[0]] = parseInt(kv[1], 10);
});
var now = new Date();
var day = moonDay(q.year || now.getFullYear(), q.month || now.getMonth() + 1, q.day || now.getDate());
if (window.AppInterface) window.AppInterface.setMoon(String(day));
</script>
</body>
</html>
