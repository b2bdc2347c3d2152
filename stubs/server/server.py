#!/usr/bin/env python3
"""Stand-in for the app's server: a small working replacement of the HTTP server that the app asks
through GetJsonTask and HttpServiceHandler, for tests and local runs (Python 3 standard library).

    python3 stubs/server/server.py [--port N]     (binds 127.0.0.1; --port 0 takes a free port)

The first line printed is "PORT <n>". Requests are <base>/<name>/<args...>/ ("/android/" is the
base path) with GET query or POST form fields and the cookies sessionid and csrftoken; a POST is
refused unless its csrfmiddlewaretoken equals the csrftoken cookie. Replies are JSON, computed from
seed.json beside this file and from what earlier requests stored (in memory only). Image URLs point
back to this server (/img/...), which answers them with placeholder.png. Only the stand-in has the
paths _test/reset (back to the seed), _test/premium (POST phone, code: marks a number as subscribed and its code as the one
check_number_confirm takes; any code when empty) and _test/log (GET n=<name>: what was recorded).
"""
import datetime, json, os, re, secrets, sys, threading, traceback
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qsl, urlsplit

HERE = os.path.dirname(os.path.abspath(__file__))
with open(os.path.join(HERE, 'seed.json'), encoding='utf-8') as fh:
    SEED = json.load(fh)
with open(os.path.join(HERE, 'placeholder.png'), 'rb') as fh:
    PNG = fh.read()
PAGE = 3  # items per list page
LOCK = threading.Lock()


def by_id(rows):
    return {x['id']: x for x in rows}


MOVIES, PERSONS, NEWS, REVIEWS = (by_id(SEED[k]) for k in ('movies', 'persons', 'news', 'reviews'))
POLLS, PACKS, MULTI = by_id(SEED['polls']), by_id(SEED['packages']), by_id(SEED['multi'])
PHOTOS, VIDEOS, TYPES, GENRES = SEED['photos'], SEED['videos'], SEED['types'], SEED['genres']

# The state, first taken from the seed, then changed by requests; _test/reset takes it back.
def reset():
    global USERS, SESSIONS, FAVS, RATES, ANSWERS, COMMENTS, VOTES, PREMIUM, NEWSLETTER, LOG
    USERS = {u['u']: dict(u) for u in SEED['users']}
    SESSIONS = {}                                                        # sessionid -> username
    FAVS = {tuple(f): True for f in SEED['favs']}                        # (user, 'm'|'p', id), oldest first
    RATES = {(u, m): v for u, m, v in SEED['rates']}                     # (user, movie) -> 1..10
    ANSWERS = {(u, m, q): [i + 1, a] for i, (u, m, q, a) in enumerate(SEED['answers'])}  # -> [id, 1|2|3]
    COMMENTS = {c['id']: dict(c, likes=set(c['likes'])) for c in SEED['comments']}
    VOTES = {(u, p): a for u, p, a in SEED['votes']}                     # (user, poll) -> answer id
    PREMIUM = {}                                                         # phone -> code ('' = any)
    NEWSLETTER = set()
    LOG = []                                                             # recorded requests


reset()

LOGIN = 'لطفا ابتدا وارد حساب کاربری خود شوید.'
FA = str.maketrans('0123456789', '۰۱۲۳۴۵۶۷۸۹')
MONTHS = 'فروردین اردیبهشت خرداد تیر مرداد شهریور مهر آبان آذر دی بهمن اسفند'.split()
DAYS = ['دوشنبه', 'سه‌شنبه', 'چهارشنبه', 'پنجشنبه', 'جمعه', 'شنبه', 'یکشنبه']
OBJ = {'m': ('BaseMovie', MOVIES), 'p': ('Person', PERSONS), 'n': ('News', NEWS), 'r': ('Review', REVIEWS)}
H = {}


def route(*names):
    def add(f):
        for n in names:
            H[n] = f
        return f
    return add


class Req:
    def __init__(self, method, name, args, q, host, user):
        self.method, self.name, self.args, self.q, self.host, self.u = method, name, args, q, host, user
        self.cookies = {}


# ---- formatting

def fa(x):
    return str(x).translate(FA)


def jalali(d):
    g = [0, 31, 59, 90, 120, 151, 181, 212, 243, 273, 304, 334]
    y2 = d.year + 1 if d.month > 2 else d.year
    n = 355666 + 365 * d.year + (y2 + 3) // 4 - (y2 + 99) // 100 + (y2 + 399) // 400 + d.day + g[d.month - 1]
    y = -1595 + 33 * (n // 12053)
    n %= 12053
    y += 4 * (n // 1461)
    n %= 1461
    if n > 365:
        y += (n - 1) // 365
        n = (n - 1) % 365
    return (y, 1 + n // 31, 1 + n % 31) if n < 186 else (y, 7 + (n - 186) // 30, 1 + (n - 186) % 30)


def fa_date(s, with_time=False):
    d = datetime.datetime.strptime(s, '%Y-%m-%d %H:%M') if isinstance(s, str) else s
    y, m, day = jalali(d)
    return fa('%d %s %d' % (day, MONTHS[m - 1], y) + (' - %02d:%02d' % (d.hour, d.minute) if with_time else ''))


def now():
    return datetime.datetime.now().strftime('%Y-%m-%d %H:%M')


def img(r, key):
    return 'http://%s/img/%s.png' % (r.host, key)


def newest(rows):
    return sorted(rows, key=lambda x: -x['id'])


def find(src, key):
    key = str(key)
    return src[int(key)] if key.isdigit() else next(x for x in src.values() if x['co'] == key)


def norm(s):
    return s.replace('ي', 'ی').replace('ك', 'ک').replace('آ', 'ا').replace('\u200c', ' ').lower()


def page(rows, older=None, newer=None, offset=None):
    """One page of rows (newest first): the first, the one after the id `older`, or all before `newer`."""
    ids = [x['id'] for x in rows]
    if newer is not None:
        v = int(newer)
        return rows[:ids.index(v) if v in ids else sum(i > v for i in ids)]
    if older is not None:
        v = int(older)
        k = ids.index(v) + 1 if v in ids else int(offset) if offset else sum(i > v for i in ids)
        return rows[k:k + PAGE]
    return rows[:PAGE]


def related(r, rows):
    """Rows linked to the movie or person named by t ('m'|'p'), i (id) or c (code); all when no t."""
    t, i = r.q.get('t', ''), r.q.get('i', '0')
    if t not in ('m', 'p'):
        return rows
    o = find(OBJ[t][1], i if i not in ('', '0') else r.q.get('c', ''))
    return [x for x in rows if (x['mo'] == o['id'] if t == 'm' else o['id'] in x['pe'])]


# ---- models

def rating(mid):
    m, got = MOVIES[mid], [v for (u, k), v in RATES.items() if k == mid]
    n = m['rc'] + len(got)
    return (m['r'] * m['rc'] + sum(got)) / n if n else 0, n


def movie_j(r, m):
    avg, n = rating(m['id'])
    return {'d': m['id'], 'co': m['co'], 'n': m['n'], 'i': img(r, 'm%d' % m['id']), 'de': m['de'],
            'r': '%.1f' % avg, 'ur': str(RATES.get((r.u, m['id']), 0)), 'rc': str(n),
            'rco': '#00b37b' if avg >= 7 else '#f39c12' if avg >= 5 else '#e74c3c',
            'ic': sum(x['mo'] == m['id'] for x in PHOTOS), 'vc': sum(x['mo'] == m['id'] for x in VIDEOS),
            'f': (r.u, 'm', m['id']) in FAVS, 'mt': TYPES[m['ty']]}


def person_j(r, p):
    k = p['id']
    return {'d': k, 'co': p['co'], 'n': p['n'], 'b': p['b'], 'i': img(r, 'p%d' % k), 'ai': img(r, 'pa%d' % k),
            'ib': img(r, 'pb%d' % k), 'ic': sum(k in x['pe'] for x in PHOTOS),
            'vc': sum(k in x['pe'] for x in VIDEOS), 'f': (r.u, 'p', k) in FAVS}


def item_j(r, kind, o):
    if kind == 'm':
        return {'i': img(r, 'm%d' % o['id']), 'n': o['n'], 'c': '%s %s' % (TYPES[o['ty']], fa(o['y'])),
                'l': 'BaseMovie:%d' % o['id'], 'd': o['id']}
    return {'i': img(r, 'p%d' % o['id']), 'n': o['n'], 'c': o['b'], 'l': 'Person:%d' % o['id'], 'd': o['id']}


def fav_ids(r, kind):
    return [k for (u, t, k) in reversed(list(FAVS)) if u == r.u and t == kind]


def get_pack(r, pid):
    """Seed packages, and 9001/9002: the user's own favourite movies/persons (home fm/fp)."""
    if pid in (9001, 9002):
        t = 'm' if pid == 9001 else 'p'
        return {'id': pid, 't': t, 'i': fav_ids(r, t), 'n': 'فیلم‌های نشان‌شده‌ی من' if t == 'm' else 'چهره‌های نشان‌شده‌ی من'}
    return PACKS[pid]


def pack_j(r, p):
    src = MOVIES if p['t'] == 'm' else PERSONS
    return {'n': p['n'], 'd': p['id'], 'i': [item_j(r, p['t'], src[k]) for k in p['i']]} if p['i'] else {}


def news_j(r, n, main=False):
    k = ('r' if 'r' in n else 'n') + str(n['id'])  # a review has its reviewer 'r'
    j = {'n': n['n'], 'i': img(r, k), 't': fa_date(n['d']), 'h': n['h'], 'd': n['id']}
    if 'r' in n:
        j.update(r=n['r'], m=MOVIES[n['mo']]['n'])
    if main:
        j.update(le=n['le'], bi=img(r, k + 'b'))
    return j


def photo_j(r, p):
    m = MOVIES[p['mo']]
    return {'n': p['n'], 'i': img(r, 'f%d' % p['id']), 'b': img(r, 'fb%d' % p['id']), 'f': 'photo%d.png' % p['id'],
            'ty': p['ty'], 'mn': m['n'], 'mt': TYPES[m['ty']], 'mi': m['id'],
            'pe': [person_j(r, PERSONS[k]) for k in p['pe']], 'd': p['id']}


def video_j(r, v):
    return {'n': v['n'], 'l': 'http://%s/media/%s' % (r.host, v['dl']) if v.get('dl') else '',
            'i': img(r, 'v%d' % v['id']), 'e': 'http://%s/embed/%d/' % (r.host, v['id']), 'd': v['id']}


def poll_j(r, p):
    c = {a['id']: a['c'] for a in p['i']}
    for (u, k), a in VOTES.items():
        if k == p['id'] and a in c:
            c[a] += 1
    total = sum(c.values())
    return {'n': p['n'], 'c': total, 'd': p['id'], 'a': (r.u, p['id']) in VOTES,
            'i': [{'n': a['n'], 'd': a['id'], 'p': round(100 * c[a['id']] / total) if total else 0} for a in p['i']]}


def comment_j(r, c):
    kids = sorted((x for x in COMMENTS.values() if x['p'] == c['id']), key=lambda x: x['id'])
    rate = RATES.get((c['u'], c['o'])) if c['k'] == 'm' else None
    return {'i': c['id'], 'l': len(c['likes']), 'u': USERS[c['u']]['f'], 't': c['t'], 'd': fa_date(c['d'], True),
            'm': c['u'] == r.u, 'c': [comment_j(r, x) for x in kids], 'r': str(rate) if rate else '',
            'ap': img(r, 'avatar')}


def user_j(u):
    return {'u': u['u'], 'e': u['e'], 'f': u['f']}


def record(r):
    LOG.append({'n': r.name, 'u': r.u or '', 'q': {k: v for k, v in r.q.items() if k != 'csrfmiddlewaretoken'}})
    return {'success': True}


# ---- accounts

def start_session(r, name):
    sid = secrets.token_hex(16)
    SESSIONS[sid] = r.u = name
    r.cookies['sessionid'] = sid


def bad_email(e):
    return not re.match(r'[^@\s]+@[^@\s]+\.\w+$', e)


def taken(e, but=None):
    return any(e in (u['u'], u['e']) for u in USERS.values() if u['u'] != but)


@route('login')
def login(r):
    if r.method == 'POST':
        name = r.q.get('username', '').strip().lower()
        u = next((u for u in USERS.values() if name and name in (u['u'].lower(), u['e'].lower())), None)
        if not u or u['pw'] != r.q.get('password'):
            SESSIONS.pop(r.sid, None)
            return {'login': False, 'm': 'نام کاربری یا رمز عبور اشتباه است.'}
        start_session(r, u['u'])
    return {'login': True, 'user': user_j(USERS[r.u])} if r.u else {'login': False}


@route('logout')
def logout(r):
    SESSIONS.pop(r.sid, None)
    return {'login': False}


@route('signup')
def signup(r):
    e, pw = r.q.get('email', '').strip().lower(), r.q.get('password', '')
    m = ('ایمیل وارد شده معتبر نیست.' if bad_email(e) else 'این ایمیل قبلا ثبت شده است.' if taken(e)
         else 'رمز عبور باید حداقل 4 حرف باشد.' if len(pw) < 4 else '')
    if m:
        return {'success': False, 'm': m}
    USERS[e] = {'u': e, 'e': e, 'f': r.q.get('first_name', '').strip() or e.split('@')[0], 'pw': pw,
                'a': False, 'su': False, 'joined': now()[:10]}
    start_session(r, e)
    return {'success': True, 'a': False}


@route('forget')
def forget(r):
    e = r.q.get('email', '').strip().lower()
    if not taken(e):
        return {'success': False, 'm': 'کاربری با این ایمیل یافت نشد.'}
    return record(r)


@route('edit_profile')
def edit_profile(r):
    if not r.u:
        return {'success': False, 'm': LOGIN}
    u, e, pw = USERS[r.u], r.q.get('email', '').strip().lower(), r.q.get('password', '')
    m = ('ایمیل وارد شده معتبر نیست.' if bad_email(e) else 'این ایمیل قبلا ثبت شده است.' if taken(e, r.u)
         else 'رمز عبور باید حداقل 4 حرف باشد.' if len(pw) < 4 else '')
    if m:
        return {'success': False, 'm': m}
    if e != u['e']:
        u.update(a=False, joined=now()[:10])
    u.update(e=e, pw=pw, f=r.q.get('first_name', '').strip() or u['f'])
    return {'success': True, 'm': 'اطلاعات شما با موفقیت ذخیره شد.', 'user': user_j(u)}


@route('complete_auth')
def complete_auth(r):
    ph, pw, f = r.q.get('phone', ''), r.q.get('password', ''), r.q.get('first_name', '').strip()
    m = ('شماره همراه شما تایید نشده است.' if PREMIUM.get(ph) not in ('', r.q.get('confirm'))
         else 'برای این شماره قبلا حساب کاربری ساخته شده است.' if ph in USERS
         else 'لطفا نام خود را وارد نمایید.' if not f else 'رمز عبور باید حداقل 4 حرف باشد.' if len(pw) < 4 else '')
    if m:
        return {'success': False, 'm': m}
    USERS[ph] = {'u': ph, 'e': '', 'f': f, 'pw': pw, 'a': True, 'su': False, 'joined': now()[:10],
                 'g': r.q.get('gender', '0')}
    start_session(r, ph)
    return {'success': True}


@route('check_user_level')
def check_user_level(r):
    if not r.u:
        return {'a': True, 'm': False, 'r': 0}
    u, today = USERS[r.u], datetime.date.today()
    days = (today - datetime.date.fromisoformat(u['joined'])).days
    return {'a': u['a'], 'm': u.get('sent') == str(today), 'r': max(0, 7 - days)}


@route('send_confirm_link')
def send_confirm_link(r):
    if not r.u:
        return {'m': LOGIN}
    u = USERS[r.u]
    if u['a']:
        return {'m': 'حساب کاربری شما قبلا تایید شده است.'}
    u['sent'] = now()[:10]
    record(r)
    return {'m': 'لینک تایید حساب به ایمیل %s فرستاده شد.' % u['e']}


# ---- premium: unpaid, unless _test/premium says otherwise

@route('check_number')
def check_number(r):
    """3 invalid, 6 MCI 091/099 (SMS), 1 RighTel 092 (no SMS subscription: the store), 5 other mobiles, 2 landline."""
    p = r.q.get('p', '')
    record(r)
    return {'status': 3 if not re.match(r'0\d{10}$', p) else 6 if p.startswith(('091', '099'))
            else 1 if p.startswith('092') else 5 if p.startswith('09') else 2}


@route('check_number_confirm')
def check_number_confirm(r):
    record(r)
    return {'status': 0 if PREMIUM.get(r.q.get('p')) in ('', r.q.get('c')) else 1}


@route('check_subphone_tci')
def check_subphone_tci(r):
    return {'status': 0 if r.q.get('p') in PREMIUM else 1}


@route('unsubphone_tci')
def unsubphone_tci(r):
    record(r)
    return {'status': 0 if PREMIUM.pop(r.q.get('p'), None) is not None else 1}


@route('_test')
def test_only(r):
    if r.args == ['premium']:
        PREMIUM[r.q['phone']] = r.q.get('code', '')
        return {'success': True}
    if r.args == ['reset']:
        reset()
        return {'success': True}
    return {'log': [x for x in LOG if x['n'] == r.q.get('n', x['n'])]}


# ---- home

@route('home_data')
def home_data(r):
    today, cfg = datetime.date.today().strftime('%m-%d'), SEED['config']
    packs, ads, polls = list(PACKS.values()), SEED['ads'], list(POLLS.values())
    news, reviews, mg = newest(NEWS.values()), newest(REVIEWS.values()), newest(SEED['margins'])[0]
    j = {'s': [{'n': s['n'], 'i': img(r, 's%d' % s['id']), 'l': s['l'], 'd': s['id']} for s in SEED['sliders']],
         'v': [video_j(r, v) for v in newest(VIDEOS)],
         'b': [person_j(r, p) for p in PERSONS.values() if p['born'][5:] in ('today', today)],
         'fm': pack_j(r, get_pack(r, 9001)), 'fp': pack_j(r, get_pack(r, 9002)),
         'n1': news_j(r, news[0], True), 'n2': news_j(r, news[1], True),
         'r1': news_j(r, reviews[0], True), 'r2': news_j(r, reviews[1], True),
         'm1': dict({'m': mg['m']} if 'm' in mg else {'p': mg['p']}, t=mg['t'], d=mg['id'],
                    n=MOVIES[mg['m']]['n'] if 'm' in mg else PERSONS[mg['p']]['n']),
         'co': {'hc': cfg['hc'], 'hl': img(r, 'logo'), 'in': cfg['in'], 'mn': cfg['mn'], 'hp': cfg['hp']},
         'vu': cfg['vu']}
    for k in range(10):
        j['l%d' % (k + 1)] = pack_j(r, packs[k]) if k < len(packs) else {}
        j['a%d' % (k + 1)] = {'i': img(r, 'a%d' % ads[k]['id']), 'l': ads[k]['l'], 'd': ads[k]['id']} if k < len(ads) else {}
        j['p%d' % (k + 1)] = poll_j(r, polls[k]) if k < len(polls) else {}
    return j


@route('poll_answer')
def poll_answer(r):
    p, a = POLLS[int(r.q['p_id'])], int(r.q.get('a_id', 0))
    if r.u and any(x['id'] == a for x in p['i']):
        VOTES[(r.u, p['id'])] = a
    return poll_j(r, p)


@route('messages')
def messages(r):
    return [{'n': m['n'], 't': m['t'], 'l': m['l'], 'me': m['me'], 'rs': m['rs'], 'im': img(r, 'msg%d' % m['id']),
             's': m['s'], 'm': m['m'], 'i': m['id']} for m in SEED['messages'] if m['id'] > int(r.q.get('l', 0))]


@route('newsletter_register')
def newsletter_register(r):
    if r.method == 'GET':
        return {'e': USERS[r.u]['e'] if r.u else ''}
    e = r.q.get('email', '').strip().lower()
    if bad_email(e) or e in NEWSLETTER:
        return {'success': False, 'm': 'ایمیل وارد شده معتبر نیست.' if bad_email(e) else 'این ایمیل قبلا عضو خبرنامه شده است.'}
    NEWSLETTER.add(e)
    return record(r)


@route('send_suggestion')
def send_suggestion(r):
    if not r.q.get('body', '').strip():
        return {'success': False, 'm': 'لطفا متن پیام را وارد نمایید.'}
    return record(r)


route('tracking', 'app_rate', 'search_log')(record)

# ---- movies

LISTS = {'movies_list': 0, 'series_list': 1, 'home_show_list': 2}
MY = {'faved_list': 'f', 'my_fav': 'f', 'stared_list': 's', 'my_rates': 's', 'evaluated_list': 'e',
      'my_evals': 'e', 'commented_list': 'c', 'my_comments': 'c'}


def my_movies(r, what):
    if what == 'f':
        return fav_ids(r, 'm')
    seq = ([m for (u, m) in RATES if u == r.u] if what == 's' else [m for (u, m, q) in ANSWERS if u == r.u]
           if what == 'e' else [c['o'] for c in sorted(COMMENTS.values(), key=lambda c: c['id'])
                                if c['u'] == r.u and c['k'] == 'm'])
    return list(dict.fromkeys(reversed(seq)))


@route(*LISTS, *MY)
def movie_list(r):
    if r.name in LISTS:
        rows = [m for m in newest(MOVIES.values()) if m['ty'] == LISTS[r.name]]
    else:
        rows = [MOVIES[k] for k in my_movies(r, MY[r.name])]
    if not r.name.startswith('my_'):
        rows = page(rows, r.q.get('f'), r.q.get('l'), r.q.get('in'))
    return [movie_j(r, m) for m in rows]


@route('gallery_pics', 'person_gallery_pics')
def gallery_pics(r):
    if r.name == 'gallery_pics':
        o = find(MOVIES, r.args[0])
        j, pics = movie_j(r, o), [p for p in PHOTOS if p['mo'] == o['id']]
    else:
        o = find(PERSONS, r.args[0])
        j, pics = person_j(r, o), [p for p in PHOTOS if o['id'] in p['pe']]
    return dict(j, p=[img(r, 'fb%d' % p['id']) for p in pics], s=[img(r, 'f%d' % p['id']) for p in pics])


@route('set_fav', 'person_set_fav')
def set_fav(r):
    kind = 'p' if r.name.startswith('person') else 'm'
    o = find(OBJ[kind][1], r.args[0])
    if not r.u:
        return {'m': LOGIN, 's': 'off'}
    key = (r.u, kind, o['id'])
    on = FAVS.pop(key, None) is None
    if on:
        FAVS[key] = True
    return {'s': 'on' if on else 'off'}


@route('new_rate', 'rm_rate')
def rate(r):
    m = find(MOVIES, r.args[0])
    if not r.u:
        return {'s': False, 'm': LOGIN}
    if r.name == 'new_rate' and not 1 <= int(r.args[1]) <= 10:
        return {'s': False, 'm': 'امتیاز باید بین ۱ تا ۱۰ باشد.'}
    RATES.pop((r.u, m['id']), None)
    if r.name == 'new_rate':
        RATES[(r.u, m['id'])] = int(r.args[1])
    j = movie_j(r, m)
    return {'s': True, 'r': j['r'], 'ur': j['ur'], 'rc': j['rc'], 'rco': j['rco'],
            'm': 'امتیاز شما ثبت شد.' if r.name == 'new_rate' else 'امتیاز شما حذف شد.'}


@route('brief')
def brief(r):
    m = find(MOVIES, r.args[0])
    vids = [v for v in VIDEOS if v['mo'] == m['id']]
    info = [['خلاصه داستان', m['de']], ['سال ساخت', fa(m['y'])]] + ([['گونه', GENRES[m['g']]]] if m['g'] else [])
    return {'d': [{'k': k, 'v': v, 'p': False, 'ps': []} for k, v in info]
            + [{'k': k, 'v': '', 'p': True, 'ps': [person_j(r, PERSONS[i]) for i in ids]} for k, ids in m['crew']]
            + [{'k': k, 'v': v, 'p': False, 'ps': []} for k, v in m['info']],
            'm': [x['t'] for x in SEED['margins'] if x.get('m') == m['id']],
            'v': video_j(r, vids[0]) if vids else {},
            'fiu': m.get('fiu', ''), 'fii': img(r, 'filimo') if m.get('fiu') else '',
            'dou': m.get('dou', ''), 'doi': img(r, 'download') if m.get('dou') else '',
            'hs': bool(m.get('st')), 'nc': sum(n['mo'] == m['id'] for n in NEWS.values()),
            'rc': sum(n['mo'] == m['id'] for n in REVIEWS.values())}


@route('showtimes')
def showtimes(r):
    today = datetime.date.today()
    days = [(today + datetime.timedelta(days=s['day']), s['c']) for s in find(MOVIES, r.args[0]).get('st', [])]
    return [{'d': fa_date(datetime.datetime(d.year, d.month, d.day)), 'w': DAYS[d.weekday()], 'c': c} for d, c in days]


POINTS = {1: 10, 2: 5, 3: 0}  # what a yes, a so-so and a no give a question


@route('evaluate')
def evaluate(r):
    mid = find(MOVIES, r.args[0])['id']
    qs = []
    for q in SEED['questions']:
        got = [a for (u, m, k), (i, a) in ANSWERS.items() if m == mid and k == q['id']]
        score = sum(POINTS[a] for a in got) / len(got) if got else 0
        qs.append({'i': q['id'], 't': q['t'], 'k': q['k'], 'c': q['c'], 'r': '%g' % round(score, 1), 'co': len(got)})
    return {'qs': qs, 'aw': [{'q': k, 'i': i, 'a': a} for (u, m, k), (i, a) in ANSWERS.items() if u == r.u and m == mid]}


@route('answer')
def answer(r):
    mid, q, a = find(MOVIES, r.args[0])['id'], int(r.args[1]), int(r.args[2])
    if not r.u:
        return {'success': False, 'm': LOGIN}
    if a not in (1, 2, 3) or q not in [x['id'] for x in SEED['questions']]:
        return {'success': False, 'm': 'پاسخ نامعتبر است.'}
    old = ANSWERS.pop((r.u, mid, q), None)
    ANSWERS[(r.u, mid, q)] = [old[0] if old else max([x[0] for x in ANSWERS.values()], default=0) + 1, a]
    return {'success': True, 'score': str(POINTS[a])}


@route('package_list')
def package_list(r):
    p = get_pack(r, int(r.args[0]))
    src = MOVIES if p['t'] == 'm' else PERSONS
    return {'t': p['t'], 'i': [(movie_j if p['t'] == 'm' else person_j)(r, src[k]) for k in p['i']]}


@route('multi_package')
def multi_package(r):
    return [{'n': PACKS[k]['n'], 'p': k} for k in MULTI[int(r.args[0])]['p']]


# ---- persons

@route('person_list')
def person_list(r):
    groups = {}
    for p in sorted(PERSONS.values(), key=lambda p: norm(p['n'])):
        groups.setdefault(norm(p['n'])[0], []).append(person_j(r, p))
    return [{k: v} for k, v in sorted(groups.items(), key=lambda kv: 'ابپتثجچحخدذرزژسشصضطظعغفقکگلمنوهی'.find(kv[0]))]


@route('person_bio')
def person_bio(r):
    p = find(PERSONS, r.args[0])
    return {'b': p['bio'], 'm': [x['t'] for x in SEED['margins'] if x.get('p') == p['id']],
            'nc': sum(p['id'] in n['pe'] for n in NEWS.values())}


@route('person_movies')
def person_movies(r):
    p, roles = find(PERSONS, r.args[0]), {}
    for m in sorted(MOVIES.values(), key=lambda m: -m['y']):
        for k, ids in m['crew']:
            if p['id'] in ids:
                roles.setdefault(k, []).append(dict(movie_j(r, m), na='%s (%s)' % (m['n'], fa(m['y']))))
    return [{'n': k, 'm': v} for k, v in roles.items()]


# ---- news, reviews, media

@route('new_news_list', 'news_list', 'next_news_list', 'review_list', 'next_review_list')
def news_list(r):
    rows = related(r, newest((REVIEWS if 'review' in r.name else NEWS).values()))
    main = rows.pop(0) if rows and not r.q.get('t') else None  # featured, kept out of the pages
    if r.name.startswith('next_'):
        return [news_j(r, x) for x in page(rows, older=r.args[0])]
    if r.args:
        return [news_j(r, x) for x in page(rows, newer=r.args[0])]
    j = {'l': [news_j(r, x) for x in page(rows)]}
    if main:
        j['m'] = news_j(r, main, True)
    return j


@route('news_detail', 'news_detail_code', 'review_detail', 'review_detail_code')
def detail(r):
    rv = r.name.startswith('review')
    x = find(REVIEWS if rv else NEWS, r.args[0])
    j = {'i': x['id'], 'n': x['n'], 'h': x['h'], 't': x['t'].replace('{host}', r.host), 'd': fa_date(x['d']),
         'so': x['so'], 'sl': x['sl'], 'le': x['le'],
         'pl': 'http://%s/%s/%d/' % (r.host, 'review' if rv else 'news', x['id'])}
    if rv:
        return dict(j, r=x['r'], m=MOVIES[x['mo']]['n'], mo=movie_j(r, MOVIES[x['mo']]))
    return dict(j, ty=x['ty'], da=fa_date(x['d'], True), ci=img(r, 'n%db' % x['id']),
                pa=[item_j(r, 'm', MOVIES[x['mo']])] + [item_j(r, 'p', PERSONS[k]) for k in x['pe']])


@route('photo_list')
def photo_list(r):
    return [photo_j(r, p) for p in page(related(r, newest(PHOTOS)), r.q.get('f2'), r.q.get('l2'))]


@route('video_list')
def video_list(r):
    return [video_j(r, v) for v in page(related(r, newest(VIDEOS)), r.q.get('f'), r.q.get('l'))]


# ---- comments

@route('comments', 'person_comments', 'news_comments', 'review_comments')
def comments(r):
    k, o = {'': 'm', 'person_': 'p', 'news_': 'n', 'review_': 'r'}[r.name[:-8]], int(r.args[0])
    rows = newest(c for c in COMMENTS.values() if c['k'] == k and c['o'] == o and not c['p'])
    got = page(rows, r.q.get('l'), r.q.get('f'))  # here l asks for older comments and f for newer ones
    return {'c': [comment_j(r, c) for c in got], 'l': [c['id'] for c in COMMENTS.values() if r.u in c['likes']],
            'm': bool(got) and got[-1] is not rows[-1], 'su': bool(r.u and USERS[r.u]['su'])}


@route('send_comment', 'person_send_comment', 'news_send_comment', 'review_send_comment')
def send_comment(r):
    k = {'': 'm', 'person_': 'p', 'news_': 'n', 'review_': 'r'}[r.name[:-12]]
    o = find(OBJ[k][1], r.args[0])['id']
    if not r.u:
        return {'success': False, 'm': LOGIN}
    if not re.sub(r'<[^>]*>|\s', '', r.q.get('text', '')):
        return {'success': False, 'm': 'لطفا متن پیام را وارد نمایید.'}
    c = {'id': max(COMMENTS, default=0) + 1, 'k': k, 'o': o, 'p': int(r.args[1]) if len(r.args) > 1 else 0,
         'u': r.u, 'd': now(), 'likes': set(), 't': r.q['text'], 'spec': r.q.get('is_spec') == '2'}
    COMMENTS[c['id']] = c
    return {'success': True, 'score': '5', 'c': [comment_j(r, c)]}


@route('set_like', 'rm_comment', 'report_comment')
def comment_action(r):
    c = COMMENTS[int(r.args[0])]
    if not r.u:
        return {'success': False, 'm': LOGIN}
    if r.name == 'set_like':
        c['likes'] ^= {r.u}
        return {'success': True, 'l': len(c['likes'])}
    if r.name == 'report_comment':
        return record(r)
    if c['u'] != r.u and not USERS[r.u]['su']:
        return {'success': False, 'm': 'شما اجازه‌ی حذف این نظر را ندارید.'}
    drop = [c['id']]
    while drop:
        k = drop.pop()
        COMMENTS.pop(k)
        drop += [x['id'] for x in COMMENTS.values() if x['p'] == k]
    return {'success': True}


@route('comments_list')
def comments_list(r):
    out = []
    for c in page(newest(COMMENTS.values()), r.q.get('f'), r.q.get('l')):
        kind, src = OBJ[c['k']]
        o = src[c['o']]
        rate = RATES.get((c['u'], c['o'])) if c['k'] == 'm' else None
        out.append({'i': c['id'], 'u': USERS[c['u']]['f'], 'l': '%s:%d' % (kind, o['id']), 'd': fa_date(c['d'], True),
                    'r': str(rate) if rate else '', 't': c['t'], 'on': o['n'], 'ap': img(r, 'avatar'),
                    'ot': TYPES[o['ty']] if c['k'] == 'm' else {'p': 'چهره', 'n': 'خبر', 'r': 'نقد'}[c['k']]})
    return out


# ---- search

@route('search_sug')
def search_sug(r):
    t = norm(r.q.get('t', '').strip())
    if not t:
        return []
    return ([dict(person_j(r, p), ty=1, lim=img(r, 'p%d' % p['id']), bri=p['b'])
             for p in PERSONS.values() if t in norm(p['n'])]
            + [dict(movie_j(r, m), ty=2, lim=img(r, 'm%d' % m['id']), bri='%s %s' % (TYPES[m['ty']], fa(m['y'])))
               for m in MOVIES.values() if t in norm(m['n'])])


@route('search')
def search(r):
    q, t = r.q, norm(r.q.get('s', '').strip())
    flags = [q.get(k, '-1') for k in ('in', 'ib', 'id', 'ia', 'io')]
    n = {k: int(q.get(k) or -1) for k in 'tgfu'}

    def crew(m, test):
        return ' '.join(PERSONS[i]['n'] for k, ids in m['crew'] if test(k) for i in ids)

    def hit(m):
        fields = [m['n'], m['de'], crew(m, lambda k: k == 'کارگردان'), crew(m, lambda k: k == 'بازیگر'),
                  crew(m, lambda k: k not in ('کارگردان', 'بازیگر'))]
        plain = all(f == '-1' for f in flags)
        return (any(t in norm(v) for v, f in zip(fields, flags) if f == '1' or plain)
                and n['t'] in (-1, m['ty']) and n['g'] in (-1, 0, m['g'])
                and (n['f'] < 0 or m['y'] >= 1308 + n['f']) and (n['u'] < 0 or m['y'] <= 1308 + n['u']))
    rows = [m for m in newest(MOVIES.values()) if t and hit(m)]
    return [movie_j(r, m) for m in page(rows, r.args[0] if r.args else None)]


# ---- HTTP

class Handler(BaseHTTPRequestHandler):
    def do_GET(self):
        self.serve('GET')

    def do_POST(self):
        self.serve('POST')

    def log_message(self, *args):
        pass

    def send(self, code, body, kind, cookies=()):
        self.send_response(code)
        self.send_header('Content-Type', kind)
        self.send_header('Content-Length', str(len(body)))
        for k, v in cookies:  # the cookie's name comes first, one header per cookie
            self.send_header('Set-Cookie', '%s=%s; Path=/' % (k, v))
        self.end_headers()
        self.wfile.write(body)

    def serve(self, method):
        url = urlsplit(self.path)
        parts = [p for p in url.path.split('/') if p]
        if parts[:1] == ['img']:
            return self.send(200, PNG, 'image/png')
        if parts[:1] == ['embed']:
            return self.send(200, b'<html><body><img src="/img/embed.png"/></body></html>', 'text/html; charset=utf-8')
        if len(parts) < 2 or parts[0] != 'android' or parts[1] not in H:
            return self.send(404, b'Not found', 'text/plain')
        q = dict(parse_qsl(url.query, keep_blank_values=True))
        if method == 'POST':
            body = self.rfile.read(int(self.headers.get('Content-Length') or 0)).decode('utf-8')
            q.update(parse_qsl(body, keep_blank_values=True))
        jar = dict(c.strip().split('=', 1) for c in self.headers.get('Cookie', '').split(';') if '=' in c)
        token = jar.get('csrftoken', '')
        cookies = [] if token else [('csrftoken', secrets.token_hex(16))]
        if method == 'POST' and parts[1] != '_test' and q.get('csrfmiddlewaretoken', '') != token:
            return self.send(403, b'CSRF verification failed.', 'text/plain', cookies)
        with LOCK:
            sid = jar.get('sessionid', '')
            r = Req(method, parts[1], parts[2:], q, self.headers.get('Host', 'localhost'), SESSIONS.get(sid))
            r.sid = sid
            try:
                body = json.dumps(H[r.name](r), ensure_ascii=False).encode('utf-8')
            except (KeyError, IndexError, ValueError, StopIteration):  # an unknown id or a malformed request
                return self.send(404, b'Not found', 'text/plain', cookies)
            except Exception:
                traceback.print_exc()
                return self.send(500, b'Server error', 'text/plain', cookies)
        self.send(200, body, 'application/json; charset=utf-8', cookies + list(r.cookies.items()))


def main():
    port = int(sys.argv[sys.argv.index('--port') + 1]) if '--port' in sys.argv else 8000
    server = ThreadingHTTPServer(('127.0.0.1', port), Handler)
    print('PORT %d' % server.server_address[1], flush=True)
    server.serve_forever()


if __name__ == '__main__':
    main()
