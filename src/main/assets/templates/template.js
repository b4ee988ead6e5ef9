// Script of the preset templates 1.html and 2.html. The page talks to the app only through the
// bridge object PriceChecker, and the app calls onProductInfoReceived, _videoPause and _videoResume.
var code = '';
var weight = null;
var idleTimer = null;
var videos = [];
var videoIndex = 0;

function $(id) { return document.getElementById(id); }
function setting(name) { return PriceChecker.getSetting(name); }

window.onerror = function (message, source, line) {
    PriceChecker.logError(message + ', line ' + line);
};

function show(part) {
    ['welcome', 'product', 'message'].forEach(function (id) { $(id).style.display = id === part ? '' : 'none'; });
    $('video').style.display = part === 'welcome' && videos.length ? '' : 'none';
}

function idle() {
    show('welcome');
    _videoResume();
}

// A weight barcode starts with one of the prefixes; the product code and then the weight follow,
// and its last digit is the check digit.
function request(barcode) {
    weight = null;
    if (setting('useWeightBarcode') === 'true') {
        var prefixes = setting('weightBarcodePrefix').split(',');
        for (var i = 0; i < prefixes.length; i++) {
            var prefix = prefixes[i].trim();
            if (prefix && barcode.indexOf(prefix) === 0) {
                var len = parseInt(setting('weightBarcodeProductLen'), 10);
                var decimals = parseInt(setting('weightBarcodeDecimals'), 10);
                var rest = barcode.substring(prefix.length);
                weight = (parseInt(rest.substring(len, rest.length - 1), 10) / Math.pow(10, decimals)).toFixed(decimals);
                return { scales: rest.substring(0, len) };
            }
        }
    }
    return { barcode: barcode };
}

function onProductInfoReceived(json) {
    var reply = JSON.parse(json);
    _videoPause();
    if (reply.result === 0) {
        var product = reply.product;
        $('name').textContent = product.name;
        $('price').textContent = product.price + ' ' + product.currency;
        $('oldPrice').textContent = product.oldPrice ? product.oldPrice + ' ' + product.currency : '';
        $('weight').textContent = weight === null ? '' : weight;
        $('image').style.display = product.image ? '' : 'none';
        $('image').src = product.image ? 'data:image/jpeg;base64,' + product.image : '';
        show('product');
    } else {
        $('message').textContent = reply.message;
        show('message');
    }
    clearTimeout(idleTimer);
    idleTimer = setTimeout(idle, parseInt(setting('showProductInfoTime'), 10) * 1000);
}

function playVideo() {
    $('video').src = videos[videoIndex];
    $('video').play();
}

function _videoPause() {
    if (videos.length) $('video').pause();
}

function _videoResume() {
    if (videos.length && $('welcome').style.display !== 'none') $('video').play();
}

document.addEventListener('keydown', function (event) {
    if (event.key === 'Enter') {
        if (code) {
            PriceChecker.playSound('scan');
            PriceChecker.getProductInfo(JSON.stringify(request(code)));
        }
        code = '';
    } else if (event.key.length === 1) {
        code += event.key;
    }
});

window.addEventListener('load', function () {
    document.documentElement.style.fontSize = parseFloat(setting('fontSize')) * 100 + '%';
    $('welcome').textContent = setting('scanBarcodeText');
    if (setting('playVideo') === 'true') {
        videos = PriceChecker.getVideoFiles().split('\n').filter(function (file) { return file; });
        $('video').muted = setting('playVideoMuted') === 'true';
        $('video').addEventListener('ended', function () {
            videoIndex = (videoIndex + 1) % videos.length;
            playVideo();
        });
        if (videos.length) playVideo();
    }
    show('welcome');
});
